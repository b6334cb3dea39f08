/*
 * Lazily creates and caches one S3 client, a transfer manager built on it and a bucket name, all
 * configured from values in the settings store. It also keeps two static lists that callers reach
 * through getters. Each getter reads settings only on its first call, so later setting changes do
 * not reach the cached client or bucket. getTransferManager goes through getClient, so asking for
 * it first also creates the client.
 */
package com.zalvolia.sfelite.utilities;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.zalvolia.sfelite.datalayer.manager.DataLayer;

import java.util.ArrayList;

public final class AmazonS3Util {
    private static final String LOG_TAG = "AMAZONS3UTIL";
    private static AmazonS3Client s3Client;
    private static TransferManager transferManager;
    private static String bucketName;
    private static ArrayList<Long> objectsCache = new ArrayList<>();
    private static ArrayList<Double> objectsCacheSize = new ArrayList<>();

    public static AmazonS3Client getClient() {
        if (s3Client == null) {
            String accessKeyID = DataLayer.setting.getValue(27L);
            String secretKey = DataLayer.setting.getValue(28L);
            String region = DataLayer.setting.getValue(29L);
            // The value for id 31 must parse as an integer, or Integer.valueOf throws. When
            // FlagHelper maps it to true, the client uses a proxy whose protocol, host and port
            // come from ids 33, 32 and 34.
            if (FlagHelper.parseBoolean(Integer.valueOf(DataLayer.setting.getValue(31L)))) {
                ClientConfiguration clientConf = new ClientConfiguration();
                clientConf.setProtocol(Protocol.valueOf(DataLayer.setting.getValue(33L)));
                clientConf.setProxyHost(DataLayer.setting.getValue(32L));
                clientConf.setProxyPort(Integer.valueOf(DataLayer.setting.getValue(34L)));
                s3Client = new AmazonS3Client(new BasicAWSCredentials(accessKeyID, secretKey), clientConf);
            } else {
                s3Client = new AmazonS3Client(new BasicAWSCredentials(accessKeyID, secretKey));
            }
            // Regions.valueOf needs an enum constant name such as US_EAST_1, not a region code
            // such as us-east-1.
            s3Client.setRegion(Region.getRegion(Regions.valueOf(region)));
        }
        return s3Client;
    }

    public static TransferManager getTransferManager() {
        if (transferManager == null) {
            transferManager = new TransferManager(getClient());
        }
        return transferManager;
    }

    public static String getBucketName() {
        if (bucketName == null) {
            bucketName = DataLayer.setting.getValue(30L);
        }
        return bucketName;
    }

    public static ArrayList<Long> getObjectsCache() {
        return objectsCache;
    }

    public static ArrayList<Double> getObjectsCacheSize() {
        return objectsCacheSize;
    }

    /**
     * Adds up every entry of the size list; an empty list gives 0.0.
     */
    public static double getObjectsCacheTotalSize() {
        double totalSize = 0;
        for (int i = 0; i < objectsCacheSize.size(); i++) {
            totalSize += objectsCacheSize.get(i);
        }
        return totalSize;
    }
}
