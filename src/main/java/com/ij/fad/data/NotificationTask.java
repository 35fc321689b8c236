/*
 * Holds the notification builder, buffer size and download task for one download. Its getters and
 * setters are private, so other classes use the public fields directly.
 */
package com.ij.fad.data;

import android.support.v4.app.NotificationCompat;

import com.ij.f.d.download.model.DownloadInfo;
import com.ij.f.d.download.DownloadTask;

public class NotificationTask {
   private String name;
   public NotificationCompat.Builder builder;
   /**
    * The 65536 default is always replaced by the constructor argument.
    */
   public int bufferSize = 65536;
   public DownloadTask task;
   /**
    * The constructor does not set it, so it stays null until assigned.
    */
   public DownloadInfo listener;


   private NotificationCompat.Builder getBuilder() {
      return this.builder;
   }


   private int getBufferSize() {
      return this.bufferSize;
   }

   private void setListener(DownloadInfo listener) {
      this.listener = listener;
   }

   private DownloadTask getTask() {
      return this.task;
   }


   private DownloadInfo getListener() {
      return this.listener;
   }

   private void setName(String name) {
      this.name = name;
   }

   private String getName() {
      return this.name;
   }

   public NotificationTask(NotificationCompat.Builder builder, int bufferSize, DownloadTask task) {
      this.builder = builder;
      this.bufferSize = bufferSize;

      this.task = task;
   }
}
