// Stand-in for the Getui push SDK's GTCmdMessage: the result of a push command (none is sent here).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
