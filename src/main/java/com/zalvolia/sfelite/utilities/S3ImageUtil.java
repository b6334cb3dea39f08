/*
 * Uploads an image, given either as a content URI or as a File, to the S3 bucket whose name is
 * read from setting 30, using the TransferManager from AmazonS3Util. Both methods block until the
 * transfer ends and return a boolean, with any exception giving false. Only the File overload can
 * send the object with a public-read ACL.
 */
package com.zalvolia.sfelite.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads images to S3
 */
public class S3ImageUtil
{
    /**
     * The context is used only to reach the ContentResolver for URI uploads.
     */
    private Context context;
    public S3ImageUtil (Context ctx)
    {
        this.context = ctx;
    }

    public boolean uploadImage (String imageUri, String saveFileName)
    {
        try
        {
            ContentResolver cr = context.getContentResolver ();
            InputStream inputStream = cr.openInputStream (Uri.parse (imageUri));

            ObjectMetadata objectMetadata = new ObjectMetadata ();
            objectMetadata.setContentEncoding ("UTF-8");
            // The declared content length is whatever available() reports before any bytes are
            // read.
            objectMetadata.setContentLength (inputStream.available ());

            TransferManager tm = AmazonS3Util.getTransferManager ();

            // Setting 30 holds the bucket name
            Upload upload = tm.upload (DataLayer.setting.
                    getValue (30L), saveFileName, inputStream, objectMetadata);
            // waitForCompletion blocks the calling thread and throws if the transfer fails, so a
            // failure lands in the catch block.
            upload.waitForCompletion ();
            return upload.isDone ();
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            return false;
        }
    }

    public boolean uploadImage (File file, String saveFileName, boolean isPublicRead)
    {
        try
        {
            InputStream inputStream = new FileInputStream(file);

            ObjectMetadata objectMetadata = new ObjectMetadata ();
            objectMetadata.setContentEncoding ("UTF-8");
            objectMetadata.setContentLength (inputStream.available ());

            TransferManager tm = AmazonS3Util.getTransferManager ();

            String bucketName = DataLayer.setting.
                    getValue (30L);

            // With public read, the file is sent once with a PublicRead ACL through the S3
            // client instead of through the TransferManager.
            if (isPublicRead)
            {
                // The request is built from the File itself, so on this path inputStream is only
                // opened and closed, never read.
                PutObjectRequest putObjectRequest = new PutObjectRequest (bucketName, saveFileName, file);
                putObjectRequest.setCannedAcl (CannedAccessControlList.PublicRead);

                tm.getAmazonS3Client ().putObject (putObjectRequest);
                inputStream.close ();
                return true;
            }

            // Without public read, the stream goes through the TransferManager using the metadata
            // set above.
            Upload upload = tm.upload (bucketName, saveFileName, inputStream, objectMetadata);
            upload.waitForCompletion ();

            return upload.isDone ();
        }
        catch (Exception e)
        {
            // Failures in this overload return false without printing the exception.
            return false;
        }
    }
}
