/*
 * Uploads unsent note image attachments on a background thread and reports the outcome through a
 * Notifier on the thread behind the shared static Handler. uploadImage or uploadImages records the
 * target id and category, then start launches a worker whose run calls the private upload step
 * once. That step picks the call-note or activity-note attachment store by category, uploads each
 * image, stamps each one that succeeded, and posts START and then SUCCESS or FAIL. Clearing
 * isAlive after the upload is what lets run stop its Looper and end the thread.
 */
package com.zalvolia.sfelite.host.request.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvolia.sfelite.constants.Enums.CategoryMode;
import com.zalvolia.sfelite.constants.Events;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;
import com.zalvolia.sfelite.object.ActivityNoteAttachment;
import com.zalvolia.sfelite.object.CallNoteAttachment;
import com.zalvolia.sfelite.object.utility.Progress;
import com.zalvolia.sfelite.utilities.Notifier;
import com.zalvolia.sfelite.utilities.S3ImageUtil;

import java.util.List;

public class NoteImageSender implements Runnable
{
	private static final int SINGLE = 1;

	private static final int BATCH = 2;

	private int mode;
	private long id;
	private Thread runner;
	private boolean isAlive;
	private S3ImageUtil imageUtil;
	private int failCount;
	private Notifier notifier;
	private Context context;
	private CategoryMode categoryMode;

	/**
	 * Uploads the unsent images found for this id; the id is passed straight to the data layer's
	 * getUnsentImages.
	 */
	public void uploadImage(long id, CategoryMode categoryMode) {
		this.id = id;
		this.categoryMode = categoryMode;
		mode = SINGLE;
		start();
	}
	
	/**
	 * Works the same way as uploadImage but passes id 0 to getUnsentImages; the worker runs the
	 * same code for both modes.
	 */
	public void uploadImages(CategoryMode categoryMode) {
		mode = BATCH;
		id = 0;
		this.categoryMode = categoryMode;
		start();
	}

	/**
	 * Resets the counters and the alive flag before each run and builds a fresh Thread, since a
	 * Thread object can be started only once.
	 */
	private void start() {
		failCount = 0;
		isAlive = true;
		runner = new Thread(this);
		runner.start();
	}

	@Override
	public void run() {
		// The worker needs its own Looper so that Looper.loop can be called; quitting it before
		// loop makes loop return at once, which ends the while once isAlive is false.
		Looper.prepare();
		while (isAlive) {
			switch (mode) {
				case SINGLE:
				case BATCH:
					uploadImage();
					break;
				default:
					break;
			}
			if (!isAlive)
				Looper.myLooper().quit();
			Looper.loop();
		}
		Looper.myLooper().quit();
	}

	/**
	 * Only the Contact and Activity categories lead to an upload, and the upload paths are the
	 * ones that clear isAlive.
	 */
	private void uploadImage() {
		if (categoryMode == CategoryMode.Contact) {
			uploadCallNoteImages();
		} else if (categoryMode == CategoryMode.Activity) {
			uploadActivityNoteImages();
		}
	}

	private void uploadCallNoteImages() {
		List<CallNoteAttachment> imageList = DataLayer.callNoteAttachment
				.getUnsentImages(id);
		updateProgress(Events.START, null, 0, 0);
		if (imageList != null && imageList.size() > 0) {
			try {
				int sentCount = 0;
				for (CallNoteAttachment attachment : imageList) {
					// The stored local path is given the file scheme prefix before it is handed to
					// the uploader.
					String localPath = "file://"
							+ attachment.getLocalPath();
					// Only attachments whose upload returns true are stamped as sent and counted,
					// so failed ones stay unstamped.
					if (imageUtil.uploadImage(localPath,
							attachment.getPath())) {
						DataLayer.callNoteAttachment.stampSent(attachment
								.getId());
						sentCount++;
					}
				}
				// Any partial failure reports FAIL with the sent count; for example, 2 of 3 sent
				// gives "Failed uploading 2 / 3 call note images", while full success reports just
				// the count, such as "3".
				if (sentCount < imageList.size()) {
					updateProgress(Events.FAIL, "Failed uploading "
							+ sentCount + " / " + imageList.size()
							+ " call note images", 0, 0);
				} else {
					updateProgress(Events.SUCCESS,
							String.valueOf(sentCount), 0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateProgress(Events.FAIL,
						"Failed uploading call note  images", 0, 0);
			} finally {
				// Cleared whether or not an exception was thrown, so run stops after this single
				// pass.
				isAlive = false;
			}
		} else {
			// A null or empty list counts as success, with a null message.
			updateProgress(Events.SUCCESS, null, 0, 0);
			isAlive = false;
		}
	}

	/**
	 * Mirrors uploadCallNoteImages for activity-note attachments, with the same stamping, counting
	 * and messages.
	 */
	private void uploadActivityNoteImages() {
		List<ActivityNoteAttachment> imageList = DataLayer.activityNoteAttachment
				.getUnsentImages(id);
		updateProgress(Events.START, null, 0, 0);
		if (imageList != null && imageList.size() > 0) {
			try {
				int sentCount = 0;
				for (ActivityNoteAttachment attachment : imageList) {
					String localPath = "file://"
							+ attachment.getLocalPath();
					if (imageUtil.uploadImage(localPath,
							attachment.getPath())) {
						DataLayer.activityNoteAttachment.stampSent(attachment
								.getId());
						sentCount++;
					}
				}
				if (sentCount < imageList.size()) {
					updateProgress(Events.FAIL, "Failed uploading "
							+ sentCount + " / " + imageList.size()
							+ " activity note images", 0, 0);
				} else {
					updateProgress(Events.SUCCESS,
							String.valueOf(sentCount), 0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateProgress(Events.FAIL,
						"Failed uploading activity note images", 0, 0);
			} finally {
				isAlive = false;
			}
		} else {
			updateProgress(Events.SUCCESS, null, 0, 0);
			isAlive = false;
		}
	}
	
	public NoteImageSender(Context context, Notifier notifier) {
		this.notifier = notifier;
		this.context = context;
		this.imageUtil = new S3ImageUtil(context);
	}

	/**
	 * Created when the class is initialised, so it is bound to the Looper of the thread that first
	 * loads this class, and every notification runs on that thread.
	 */
	public static Handler handler = new Handler();

	private void updateProgress(Events event, String msg, int max,
			int progress) {
		Progress p = new Progress();
		p.setMessage(msg);
		p.setMax(max);
		p.setProgress(progress);
		// If the handler rejects the post, the worker is told to stop.
		if (!handler.post(new ProgressUpdater(notifier, event, p)))
			isAlive = false;
	}

	/**
	 * Delivers one event to the notifier on the handler's thread: START carries nothing, PROGRESS
	 * carries the whole Progress, SUCCESS and FAIL carry only its message, and a null notifier is
	 * skipped.
	 */
	private class ProgressUpdater implements Runnable {
		private Notifier notifier;
		private Events event;
		private Progress progress;

		public ProgressUpdater(Notifier notifier, Events event, Progress p) {
			this.notifier = notifier;
			this.event = event;
			this.progress = p;
		}

		@Override
		public void run() {
			switch (event) {
				case START:
					if (notifier != null)
						notifier.notifyActivity(event);
					break;
				case PROGRESS:
					if (notifier != null)
						notifier.notifyActivity(event, progress);
					break;
				case SUCCESS:
					if (notifier != null)
						notifier.notifyActivity(event,
								progress.getMessage());
					break;
				case FAIL:
					if (notifier != null)
						notifier.notifyActivity(event,
								progress.getMessage());
					break;
				default:
					break;
			}
		}
	}
}
