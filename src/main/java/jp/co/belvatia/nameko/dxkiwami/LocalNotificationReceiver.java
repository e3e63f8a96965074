/*
 * Handles a broadcast by posting a local notification: the text comes from the intent's "message"
 * extra and the id from "notification_id". On Android O and later it first registers the "default"
 * channel that the builder posts to. Tapping the notification brings AppActivity forward.
 */
package jp.co.belvatia.nameko.dxkiwami;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import org.cocos2dx.cpp.AppActivity;

public class LocalNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 通知チャンネルを作成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Running this on every broadcast is allowed, because for an existing channel id the
            // system keeps the channel and the user's settings.
            NotificationChannel channel = new NotificationChannel("default",
                                                                  "Default",
                                                                  NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        
        // A repeated id replaces the earlier notification, and a missing extra gives 0.
        int notificationId = intent.getIntExtra("notification_id", 0);
        // getStringExtra returns null when the extra is absent.
        String message = intent.getStringExtra("message");
        
        Intent notificationIntent = new Intent(context, AppActivity.class);
        // REORDER_TO_FRONT moves an existing AppActivity to the top of its task instead of
        // starting another instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Every notification uses request code 0 and the same target, so FLAG_UPDATE_CURRENT
        // reuses a single PendingIntent. Android 12 and later require a mutability flag such as
        // FLAG_IMMUTABLE here.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                                                0,
                                                                notificationIntent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // The launcher mipmap is decoded to a Bitmap because setLargeIcon takes a bitmap, not a
        // resource id.
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        
        // This channel id must match the channel created above; versions before Android O ignore
        // it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setContentText(message);
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        
        // ステータスバーに表示されるアイコンを設定
        builder.setSmallIcon(R.drawable.icon);
        
        // 通知メッセージの左に表示される画像
        builder.setLargeIcon(iconBitmap);
        
        // ステータスバーに表示されるテキスト
        builder.setTicker(message);
        
        // タップしたら通知メッセージを消すように
        builder.setAutoCancel(true);
        
        // 通知時のオプションを設定（バイブ、音、LED）
        builder.setDefaults(Notification.DEFAULT_ALL);
        
        // タップした時に起動するインテントを設定
        builder.setContentIntent(contentIntent);
        
        // 通知を実行
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }
}
