/*
 * Handles Firebase push events in two ways: new registration tokens are queued for upload to the
 * server, and data messages with a numeric type are sent to one of three notification job
 * services. Both paths do nothing while the session is logged out. routeMessage parses only the
 * type and passes the whole data map on, so each job service reads its own keys, such as the event
 * id, from that map.
 */
package com.garnoren.rex.services.gcm;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.services.notifications.EventCancelledJobIntentService;
import com.garnoren.rex.services.notifications.EventRecommendationJobIntentService;
import com.garnoren.rex.services.notifications.EventReminderJobIntentService;
import com.garnoren.rex.utils.AppUtils;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // send registration to server
        if (SessionManager.isLoggedIn()) {
            // Passes the new token as an extra, so the registration job sends this value instead
            // of asking Firebase for one again.
            RegistrationJobIntentService.enqueueTokenRegistration(MessagingService.this, token);
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!SessionManager.isLoggedIn()) {
            return;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().containsKey("type")) {
            routeMessage(remoteMessage.getData());
        }
    }


    private void routeMessage(Map<String, String> messageData) {
        String messageType = messageData.get("type");
        if (TextUtils.isEmpty(messageType)) {
            return;
        }

        try {
            // Type 0 goes to recommendations, 1 to reminders and 3 to cancellations; any other
            // number, such as 2, matches no case and queues no work.
            switch (Integer.parseInt(messageType)) {
                case 0:
                    EventRecommendationJobIntentService.enqueueFromPush(MessagingService.this, messageData);
                    break;

                case 1:
                    EventReminderJobIntentService.enqueueFromPush(MessagingService.this, messageData);
                    break;

                case 3:
                    EventCancelledJobIntentService.enqueueFromPush(MessagingService.this, messageData);
                    break;
            }

        } catch (Exception exception) {
            // A non-numeric type from parseInt lands here, as does an error thrown while
            // enqueueing, such as a non-numeric event id; it is logged only when the exception
            // carries a message.
            if (!TextUtils.isEmpty(exception.getMessage())) {
                Log.e("GcmService", exception.getMessage());
                AppUtils.logException(exception);
            }
        }
    }
}
