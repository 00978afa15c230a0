// Stand-in for the Getui push SDK's GTNotificationMessage: a notification shown by the push service (none is sent here).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
