/*
 * Packs timeline posts and their images for upload: each list is flattened to one string by
 * Serializer.serializeGroup and stored, together with the device id, under three preset keys. A
 * sender reads the fields through countItems, getKeyAt and getValueAt in the preset order. Each
 * value is found in the Hashtable by the key at that index.
 */
package com.zalvolia.sfelite.host.request;

import com.zalvolia.sfelite.host.request.utilities.manager.Serializer;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestData;
import com.zalvolia.sfelite.host.utilities.interfaces.old.RequestDataOwner;
import com.zalvolia.sfelite.object.PostImage;
import com.zalvolia.sfelite.object.TimelinePost;

import java.util.ArrayList;
import java.util.Hashtable;

public class TimelineUploadRequest implements RequestData {

	private Hashtable<String, String> values;
	private RequestDataOwner owner;
	private ArrayList<String> keys;
	private String URL;
	private String id;

	public TimelineUploadRequest(RequestDataOwner owner) {
		this.values = new Hashtable<String, String>();
		this.keys = new ArrayList<String>();

		// Fixes the order as device id, posts, then images whatever order the setters run in;
		// countItems stays 3 until setValue adds another key.
		this.keys.add("3J01");
		this.keys.add("3T03");
		this.keys.add("3T04");

		this.owner = owner;
	}

	@Override
	public int countItems() {
		return this.keys.size();
	}

	@Deprecated
	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getKeyAt(int index) {
		return this.keys.get(index);
	}

	@Override
	public RequestDataOwner getOwner() {
		return this.owner;
	}

	@Override
	public String getValueAt(int index) {
		return this.values.get(this.keys.get(index));
	}

	@Deprecated
	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getValue(String key) {
		return this.values.get(key);
	}

	@Override
	public void setValue(String key, String value) {
		if (!this.keys.contains(key))
			this.keys.add(key);

		this.values.put(key, value);
	}

	@Override
	public void setHostURL(String URL) {
		this.URL = URL;
	}

	@Override
	public String getHostURL() {
		return this.URL;
	}

	@Override
	public void setOwner(RequestDataOwner owner) {
		this.owner = owner;
	}

	public void setDeviceId(String deviceId) {
		this.setValue("3J01", deviceId);
	}

	public void setTimelinePosts(ArrayList<TimelinePost> timelinePosts) {
		// A later call replaces the earlier serialized posts rather than adding to them, because
		// the key is already registered.
		this.setValue("3T03", Serializer.serializeGroup(timelinePosts));
	}

	public void setTimelinePostImages(ArrayList<PostImage> postImages) {
		// Images go under their own key, so setting only images leaves the posts value null.
		this.setValue("3T04", Serializer.serializeGroup(postImages));
	}

}
