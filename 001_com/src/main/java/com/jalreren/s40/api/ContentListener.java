/*
 * Declares the callbacks a content listener receives. Name and parameter events carry a uri with a
 * request id, and path events carry a uri with a node uri and a container flag. Start, cancel and
 * finish report a uri, with a last-modified time on start and finish. Fetch, save, remove and
 * update notices carry a Message node, and other callbacks carry failure text, message text, a
 * numeric code, completion, reset, or a ViberNotification, GroupNotification or PhoneNumber value.
 * The interface fixes no order of calls.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.sync.PhoneNumber;

import java.util.Hashtable;

/** Declares notifications delivered to content listeners */
public interface ContentListener {
    void onNameEvent(String uri, long requestId);
    void onNodeFetched(Message node);
    void onNodeSaved(Message node);
    void onNodeEvent(Message node, int eventId);
    void onFileInfo(ViberNotification info);
    void onFailure(String message);
    void onStarted(String uri, long lastModified);
    void onCancelled(String uri);
    void onFinished(String uri, long lastModified);
    void onNodeRemoved(Message node);
    void onNodeUpdated(Message node, int eventId);
    void onComplete();
    void onReset();
    void onPhotoInfo(PhoneNumber info);
    void onPathEvent(String uri, String nodeUri, boolean isContainer);
    void onParamsEvent(String uri, long requestId, Hashtable info);
    void onMessage(String message);
    void onCode(int code);
    void onItemInfo(GroupNotification info);
}
