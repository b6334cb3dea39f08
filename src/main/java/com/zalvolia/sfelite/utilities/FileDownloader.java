/*
 * Downloads one URL at a time into memory on a background thread and reports to a FileOwner
 * through updater runnables posted to a Handler. downloadFile starts the thread. run then posts a
 * start event, one progress event per chunk read, and finally either the whole byte array or the
 * failure. The single shared instance holds the current owner, URL, and busy and cancel flags.
 * cancelCurrentDownload only sets the flag, which run checks between reads.
 */
package com.zalvolia.sfelite.utilities;

import android.os.Handler;
import android.util.Log;

import com.zalvolia.sfelite.host.utilities.interfaces.FileOwner;
import com.zalvolia.sfelite.host.utilities.utility.FileDLFailUpdater;
import com.zalvolia.sfelite.host.utilities.utility.FileDLOkUpdater;
import com.zalvolia.sfelite.host.utilities.utility.FileDLProgressUpdater;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader implements Runnable
{
	private FileOwner owner;
	private Thread runner = null;
	private boolean isBusy = false;
	private String fileUrl;
	private static FileDownloader instance;

	private Handler handler = null;

	private boolean isCancelled = false;
	/**
	 * Singleton Constructor
	 */
	private FileDownloader(){handler = new Handler();}

	public static FileDownloader getInstance()
	{
		if(instance == null)
			instance = new FileDownloader();
		return instance;
	}

	/**
	 * Download a file in the background; only one download runs at a time.
	 *
	 * @param owner - where to notify back
	 */
	public boolean downloadFile(FileOwner owner, String fileUrl)
	{
		// Returns true in both branches, so the result does not tell whether this particular
		// request started a download.
		if (!isBusy)
		{
			isBusy = true;
            this.isCancelled = false;
			this.owner = owner;
			this.fileUrl = fileUrl;
			this.runner = new Thread(this);
			runner.start();
		}
		return isBusy;
	}

	/**
	 * Overriding run method of thread
	 */
	@Override
	public void run()
	{
		try
		{
			int total = 0;
			int sizeOfFile= 0;
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(180000);

			// get file size
			sizeOfFile = connection.getContentLength();
			// notify we have started downloading
			handler.post(new FileDLProgressUpdater(owner, 0, sizeOfFile));


			// download the file
			InputStream input = new BufferedInputStream(url.openStream());
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			// Reads in 1 KB chunks: a 3000-byte file gives progress totals of 1024, 2048 and 3000
			// when each read fills the buffer.
			byte data[] = new byte[1024];

			int count = input.read(data);

            while(count != -1 && !isCancelled)
			{
				total += count;
				output.write(data, 0, count);
				// show that an update has happened
				handler.post(new FileDLProgressUpdater(owner, total, sizeOfFile));

                count = input.read(data);
			}

			output.flush();

			// close down the streams
			output.close();
			input.close();

            // A cancelled download posts neither success nor failure, so the owner hears nothing
            // after its last progress event.
            if(!isCancelled)
            {
                // send the file to the receiver
                handler.post(new FileDLOkUpdater(owner, output.toByteArray()));
            }

		}
		catch (Exception e)
        {
            e.printStackTrace();
            if(!isCancelled)
            {
                handler.post(new FileDLFailUpdater(owner, e, fileUrl));
            }
        }

		// Cleared after the success or failure post, and also after an exception, so a new
		// downloadFile call can start only once this thread has finished.
		isBusy = false;
	}

    /******************************************
     *              Cancel Download
     *****************************************/
    public void cancelCurrentDownload()
    {
        // The read loop stops at its next check, after the read in progress returns.
        this.isCancelled = true;
        Log.d(getClass().getSimpleName(),"Download Cancelled : " + fileUrl);
    }

}
