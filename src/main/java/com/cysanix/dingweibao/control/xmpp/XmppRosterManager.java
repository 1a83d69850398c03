/*
 * Bridges a Smack XMPP roster and the app's device lists, turning presence stanzas and roster
 * entries into Handler messages keyed by phone number. init must run first: it stores the service
 * name used to build and parse JIDs, switches the roster to manual subscription handling and
 * replays pending or one-way entries as events; fini clears that state again. Incoming stanzas
 * enter through processPresenceMsg, which strips the resource, maps the JID to a phone and
 * dispatches by presence type to do* handlers that answer the peer and post events through
 * sendEntryEvent. Public query and edit methods (getEntries, getEntry, getEntryStatus,
 * createEntry, removeEntry) read or change the same roster, and each returns an empty, null, false
 * or unknown result when there is no live connection or roster.
 */
package com.cysanix.dingweibao.control.xmpp;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.cysanix.dingweibao.control.main.MainApp;
import com.cysanix.dingweibao.model.DeviceInfo;
import com.cysanix.dingweibao.utility.DebugFactory;
import com.cysanix.dingweibao.utility.MessageCode;
import com.cysanix.dingweibao.utility.NetworkFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class XmppRosterManager {
    /**
     * Subscription policies applied by doSubscribe to a request from a peer not yet in the roster:
     * AUTO accepts at once, CONTACT accepts only phones the contact manager has already checked
     * and queues the rest, MANUAL always queues for the user, and REFUSE, like any other value,
     * rejects.
     */
    public static final int SUBSCRIPTION_MODE_AUTO      = 1;
    public static final int SUBSCRIPTION_MODE_CONTACT   = 2;
    public static final int SUBSCRIPTION_MODE_MANUAL    = 3;
    public static final int SUBSCRIPTION_MODE_REFUSE    = 4;
    
    private MainApp mContext                            = null;
    private AbstractXMPPConnection mConnection          = null;
    private Roster mRoster                              = null;
    /**
     * Domain part of every JID; getJIDByUserName and getUserNameByJID return null while it is
     * null, so before init or after fini no presence is dispatched and no JID can be built.
     */
    private String mServiceName                         = null;
    private Handler mDeviceManagerHandler               = null;
    private Handler mDeviceWaitManagerHandler           = null;
    /**
     * Defaults to AUTO but is replaced by the stored preference in init and by
     * setSubscriptionMode; it is only read when a subscribe request arrives.
     */
    private int mSubMode                                = SUBSCRIPTION_MODE_AUTO;
    /**
     * Bare JID of the logged-in user, built in init; used as the sender of replies started locally
     * rather than in answer to a received stanza.
     */
    private String mSelfJID                             = null;
    public XmppRosterManager(MainApp context) {
        mContext = context;
    }
    
    public void setDeviceManagerHandle(Handler handle) {
        mDeviceManagerHandler = handle;
    }
    
    public void setDeviceWaitManagerHandle(Handler handle) {
        mDeviceWaitManagerHandler = handle;
    }
    
    /**
     * Packs the arguments into a Bundle and posts it to whichever handler owns the event kind:
     * add, delete, move and status go to the device manager, waitlist add and delete go to the
     * wait manager. A status of -1 and a null name or network are left out of the bundle, so
     * receivers can tell "not given" from a value. An event whose handler is unset, or whose code
     * matches neither group, is only logged and dropped.
     */
    private void sendEntryEvent(int what, String name, String phone, int status,
        String network) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        if (status != -1)   {
            bundle.putInt("entrystatus", status);
        }
        if (name != null)   {
            bundle.putString("name", name);
        }
        if (network != null)    {
            bundle.putString("entrynetwork", network);
        }

        new DebugFactory().debug(mContext.isDebug(), 
                "XMPP", "XMPP notify device, phone: " + phone
                + ", what: " + what 
                + ", status: " + status + ", network: " + network
                + ", handle: " + mDeviceManagerHandler);
        
        // device list events
        if (mDeviceManagerHandler != null
            && (what == MessageCode.MSG_DEVICE_ADD
            || what == MessageCode.MSG_DEVICE_DELETE
            || what == MessageCode.MSG_DEVICE_MOVE
            || what == MessageCode.MSG_DEVICE_STATUS))   {
        	Message msg = mDeviceManagerHandler.obtainMessage(what);
        	msg.setData(bundle);
            mDeviceManagerHandler.sendMessage(msg);
        }
        // waiting friend list events
        if (mDeviceWaitManagerHandler != null
            && (what == MessageCode.MSG_DEVICE_WAITLIST_ADD
            || what == MessageCode.MSG_DEVICE_WAITLIST_DELETE))  {
        	Message msg = mDeviceWaitManagerHandler.obtainMessage(what);
        	msg.setData(bundle);
            mDeviceWaitManagerHandler.sendMessage(msg);
        }
    }

    /**
     * Returns true only when the stanza was handed to the connection without an exception; a null
     * stanza, or a call made while mConnection is still null, is caught or logged and yields
     * false, so callers never see an exception from here.
     */
    private boolean sendPacket(Stanza pkt) {
        boolean bResult = false;
        if (pkt == null)    {
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP send inner packet failed, reason: packet is null.");
        } else  {
            try {
                mConnection.sendStanza(pkt);
                bResult = true;
            } catch (Exception e)    {
                new DebugFactory().error("XMPP", "XMPP send inner packet failed", e);
            }
        }
        return bResult;
    }

    /**
     * The status text is filled with the local network status so the peer can read it back from
     * getStatus, the same way doAvailable reads the peer's status on receipt.
     */
    private void sendAvailable(String from, String to)   {
        Presence newPres = new Presence(Presence.Type.available);
        newPres.setFrom(from);
        newPres.setTo(to);
        newPres.setMode(Presence.Mode.available);
        newPres.setStatus(NetworkFactory.getActiveNetworkStatus(mContext));
        sendPacket(newPres);
    }

    /**
     * The four presence builders below only set type, sender and recipient; callers answering a
     * received stanza pass its "to" as sender and its "from" as recipient.
     */
    private void acceptSubscribe(String from, String to)   {
        Presence newPres = new Presence(Presence.Type.subscribed);
        newPres.setFrom(from);
        newPres.setTo(to);
        sendPacket(newPres);
    }

    private void rejectSubscribe(String from, String to)   {
        Presence newPres = new Presence(Presence.Type.unsubscribed);
        newPres.setFrom(from);
        newPres.setTo(to);
        sendPacket(newPres);
    }
    
    private void sendSubscribe(String from, String to) {
        Presence newPres = new Presence(Presence.Type.subscribe);
        newPres.setFrom(from);
        newPres.setTo(to);
        sendPacket(newPres);
    }

    /**
     * Entry point for every incoming presence; the return values of the do* handlers are ignored
     * here.
     */
    public void processPresenceMsg(Presence pres) {
        Presence.Type msgType = pres.getType();
        new DebugFactory().debug(mContext.isDebug(), "XMPP",
                "XMPP recv presence, type: " + pres.getType()
                + ", mode: " + pres.getMode() + ", from: " + pres.getFrom()
                + ", to: " + pres.getTo() + ", priority: " + pres.getPriority()
                + ", status: " + pres.getStatus());
        
        String from = pres.getFrom();
        // The bare JID (resource removed) is the key used for roster lookups, while the full JID
        // goes to getUserNameByJID, which strips the resource itself.
        String userName = from;
        if (userName.contains("/"))  {
            userName = userName.split("/")[0];
        }
        String phone = getUserNameByJID(from);
        // A sender whose JID does not contain the service name gives a null phone and the stanza
        // is dropped without a reply.
        if (phone != null)  {
            switch (msgType)   {
            case subscribe:
                doSubscribe(userName, phone, pres);
                break;
            case subscribed:
                doSubscribed(userName, phone, pres);
                break;
            case unsubscribed:
                doUnsubscribed(userName, phone);
                break;
            case unsubscribe:
                doUnsubscribe(userName, phone, pres);
                break;
            case available:
                doAvailable(userName, phone, pres);
                break;
            case unavailable:
                doUnavailable(userName, phone);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * recv one subscribe request, accept, wait for confirmation or reject it
     * according to the subscription mode.
     */
    private boolean doSubscribe(String userName, String phone, Presence pres)   {
        boolean bResult = true;
        if (mRoster == null) {
            bResult = false;
        } else {
            RosterEntry entry = mRoster.getEntry(userName);
            if (entry == null) {
                int subMode = mSubMode;
                // Phones the device manager marks as special bypass the configured mode and are
                // always accepted automatically.
                if (mContext.mDeviceManager.isSpecialPhone(phone))   {
                    subMode = SUBSCRIPTION_MODE_AUTO;
                }
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP recv subscribe, new request, subMode: " + subMode);
                
                //check is already in the active list, because of redundancy request
                if (mContext.mDeviceManager.mDeviceList.isDeviceInList(phone))  {
                    procUserRedundancyAdd(phone);
                    return bResult;
                }
                
                if (subMode == SUBSCRIPTION_MODE_CONTACT)    {
                    boolean bFriend = mContext.mContactManager.isAlreadyCheck(phone);
                    new DebugFactory().debug(mContext.isDebug(), "XMPP",
                            "XMPP recv subscribe, bFriend: " + bFriend);
                    if (bFriend)    {
                        // Order of replies: grant the peer's request, ask for the reverse
                        // subscription, then announce our presence, so both directions end up
                        // subscribed and the peer learns our status right away. The device is
                        // added as offline until a presence from it arrives.
                        acceptSubscribe(pres.getTo(), pres.getFrom());
                        sendSubscribe(pres.getTo(), pres.getFrom());
                        sendAvailable(pres.getTo(), pres.getFrom());
                        //send a new message to notify user
                        sendEntryEvent(MessageCode.MSG_DEVICE_ADD, null, phone,
                                DeviceInfo.STATUS_OFFLINE, null);
                    } else {
                        // Not yet checked as a contact, so the request is parked in the waiting
                        // list as REQUESTVALIDATION for the user to decide through
                        // procUserSubscription.
                        sendEntryEvent(MessageCode.MSG_DEVICE_WAITLIST_ADD, null, phone, 
                            DeviceInfo.STATUS_REQUESTVALIDATION, null);
                    }
                } else if (subMode == SUBSCRIPTION_MODE_MANUAL) {
                    sendEntryEvent(MessageCode.MSG_DEVICE_WAITLIST_ADD, null, phone, 
                        DeviceInfo.STATUS_REQUESTVALIDATION, null);
                } else if (subMode == SUBSCRIPTION_MODE_AUTO) {
                    acceptSubscribe(pres.getTo(), pres.getFrom());
                    sendSubscribe(pres.getTo(), pres.getFrom());
                    sendAvailable(pres.getTo(), pres.getFrom());
                    //send a new message to notify user
                    sendEntryEvent(MessageCode.MSG_DEVICE_ADD, null, phone,
                            DeviceInfo.STATUS_OFFLINE, null);
                } else {
                    // Reached for REFUSE and for any mode value outside the four constants.
                    rejectSubscribe(pres.getTo(), pres.getFrom());
                }
            } else {
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP recv subscribe, friend accept.");
                // The peer is already in our roster, so its request is granted without asking the
                // user or posting any event.
                acceptSubscribe(pres.getTo(), pres.getFrom());
            }
        }
        return bResult;
    }

    /**
     * recv response when subscribe, that means the peer agree with us;
     * if the user is not in the roster, unsubscribe again.
     */
    private boolean doSubscribed(String userName, String phone, Presence pres)   {
        boolean bResult = true;
        if (mRoster == null) {
            bResult = false;
        } else {
            RosterEntry entry = mRoster.getEntry(userName);
            // A confirmation from someone we no longer have in the roster is answered with an
            // unsubscribe, cancelling the subscription the peer just granted.
            if (entry == null) {
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP recv subscribed, delete friend.");
                Presence newPres = new Presence(Presence.Type.unsubscribe);
                newPres.setFrom(pres.getTo());
                newPres.setTo(pres.getFrom());
                sendPacket(newPres);
            } else {
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP recv subscribed, friend accept.");
                // A confirmed peer moves from the waiting list to the device list, marked online.
                sendEntryEvent(MessageCode.MSG_DEVICE_MOVE, null, phone,
                    DeviceInfo.STATUS_ONLINE, null);
            }
        }
        return bResult;
    }

    /**
     * recv unsubscribed from peer, that means the peer reject us,
     * delete the entry of the user.
     */
    private boolean doUnsubscribed(String userName, String phone)    {
        boolean bResult = true;
        if (mRoster == null) {
            bResult = false;
        } else {
            RosterEntry entry = mRoster.getEntry(userName);
            if (entry != null) {
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP recv unsubscribed, friend reject request.");
                try {
                    mRoster.removeEntry(entry);
                } catch (Exception e)   {
                    new DebugFactory().error("XMPP",
                            "XMPP recv unsubscribe, remove entry failed.", e);
                }
            }
            // Sent whether or not a roster entry existed, so a stale waiting-list item for this
            // phone is cleared in both cases.
            sendEntryEvent(MessageCode.MSG_DEVICE_WAITLIST_DELETE, null, phone,
                -1, null);
        }
        return bResult;
    }

    /**
     * recv unsubscribe, that means the peer delete us,
     * so delete the entry of the user
     */
    private boolean doUnsubscribe(String userName, String phone, Presence pres)   {
        boolean bResult = true;
        if (mRoster == null) {
            bResult = false;
        } else {
            RosterEntry entry = mRoster.getEntry(userName);
            if (entry != null) {
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP recv unsubscribe, friend remove entry.");
                try {
                    mRoster.removeEntry(entry);
                } catch (Exception e)   {
                    new DebugFactory().error("XMPP",
                            "XMPP recv unsubscribe, remove entry failed.", e);
                }
            }
            // After removing the entry, an unsubscribe is sent back so the subscription is dropped
            // in our direction as well, and the phone is then removed from both the device list
            // and the waiting list.
            Presence newPres = new Presence(Presence.Type.unsubscribe);
            newPres.setFrom(pres.getTo());
            newPres.setTo(pres.getFrom());
            sendPacket(newPres);
            
            sendEntryEvent(MessageCode.MSG_DEVICE_DELETE, null, phone,
                    -1, null);
            sendEntryEvent(MessageCode.MSG_DEVICE_WAITLIST_DELETE, null, phone,
                    -1, null);
        }
        return bResult;
    }
    
    /**
     * recv available from peer, resend our available if the known presence
     * of the peer is not available yet.
     */
    private boolean doAvailable(String userName, String phone, Presence pres)  {
        // Result is false only when there is no roster or no presence could be read; a sender with
        // no roster entry still yields true but no event.
        boolean bResult = false;
        if (mRoster != null)    {
            RosterEntry entry = mRoster.getEntry(userName);
            if (entry != null)  {
                // getUserPresence returns null only when not connected, which ends the handler
                // before any reply or event.
                Presence tmpPres = getUserPresence(userName);
                if (tmpPres == null)    {
                    return bResult;
                }
                // Our own presence is resent only while the roster does not yet record the peer as
                // available, so repeated available stanzas from an online peer do not trigger a
                // reply each time.
                if (tmpPres.getType() != Presence.Type.available) {
                    Presence newPres = new Presence(Presence.Type.available);
                    newPres.setMode(Presence.Mode.available);
                    newPres.setFrom(pres.getTo());
                    newPres.setTo(pres.getFrom());
                    newPres.setStatus(NetworkFactory.getActiveNetworkStatus(mContext));
                    sendPacket(newPres);
                }

                // The peer's raw status text is forwarded as the network value; the receiver can
                // parse it with getNetworkFromPresence and getBatteryFromPresence.
                String network = pres.getStatus();
                sendEntryEvent(MessageCode.MSG_DEVICE_STATUS, null, phone,
                    DeviceInfo.STATUS_ONLINE, network);
            }
        
            bResult = true;
        }
        return bResult;
    }
    
    private boolean doUnavailable(String userName, String phone)   {
        boolean bResult = true;
        if (mRoster == null) {
            bResult = false;
        } else {
            RosterEntry entry = mRoster.getEntry(userName);
            if (entry != null)  {
                // An empty network string, unlike null, is stored in the bundle, so receivers get
                // an explicit cleared network along with the offline status.
                sendEntryEvent(MessageCode.MSG_DEVICE_STATUS, null, phone,
                    DeviceInfo.STATUS_OFFLINE, "");
            }
        }
        return bResult;
    }

    /**
     * Must be called once per new connection before any other method; returns false when the
     * connection is null or the roster cannot be obtained.
     */
    public boolean init(AbstractXMPPConnection connection, String loginName) {
        boolean bResult = true;
        if (connection == null) {
            new DebugFactory().debug(mContext.isDebug(), "XMPP", "XMPP connection is null");
            bResult = false;
        } else {
            // Stored first because getJIDByUserName, called a few lines later for mSelfJID, and
            // getUserNameByJID in the entry loop both depend on it.
            mServiceName = connection.getServiceName();
            try {
                mRoster = Roster.getInstanceFor(connection);
            } catch (Exception e) {
                new DebugFactory().error("XMPP", "XMPP get roster failed, ", e);
                return false;
            }
            if (mRoster == null) {
                new DebugFactory().debug(mContext.isDebug(), "XMPP", "XMPP get roster failed, NULL");
                bResult = false;
            } else {
                // Manual mode keeps Smack from answering subscription requests itself, leaving
                // them to doSubscribe and its mode policy.
                mRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
                int authMode = mContext.mSharedPreferences.getIntFromString("appAuthPref",
                        SUBSCRIPTION_MODE_AUTO);
                mSubMode = authMode;
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP roster init success, host: " + connection.getHost() + ", port: "
                        + connection.getPort() + ", authMode: " + authMode
                        + ", glbAuthMode: " + mSubMode);

                mSelfJID = getJIDByUserName(loginName);
                if (mRoster == null) {
                    new DebugFactory().debug(mContext.isDebug(), "XMPP", "XMPP get roster failed, NULL");
                    bResult = false;
                } else {
                    // Assigned before the entry loop because acceptSubscribe sends through
                    // mConnection; with it still null each reply in the loop would fail.
                    mConnection = connection;
                    Collection<RosterEntry> entries = mRoster.getEntries();
                    for (RosterEntry entry : entries) {
                        String phone = getUserNameByJID(entry.getUser());
                        if (phone != null)  {
                            // Entries of type "from" are peers subscribed to us without our
                            // subscription to them; the grant is resent and they are added to the
                            // device list as offline.
                            if (entry.getType() == RosterPacket.ItemType.from) {
                            	acceptSubscribe(mSelfJID, entry.getUser());
                            	sendEntryEvent(MessageCode.MSG_DEVICE_ADD, null, phone,
                            			DeviceInfo.STATUS_OFFLINE, null);
                            }
                            // Entries with a pending outgoing subscription go to the waiting list
                            // as WAITINGVALIDATION, carrying the roster name, since the peer has
                            // not answered yet.
                            if (entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING)   {
                                sendEntryEvent(MessageCode.MSG_DEVICE_WAITLIST_ADD, entry.getName(), 
                                        phone, DeviceInfo.STATUS_WAITINGVALIDATION,
                                    null);
                            }
                        }
                    }
                    bResult = true;
                }
            }
               
        }
        return bResult;
    }

    /**
     * Drops the connection, roster and both JID parts; handlers and the subscription mode are
     * kept, so a later init can reuse them.
     */
    public void fini() {
        mServiceName = null;
        mConnection = null;
        mRoster = null;
        mSelfJID = null;
    }

    /**
     * Carries out the user's decision on a waiting request identified by phone; silently does
     * nothing when not connected, before init or for a null phone.
     */
    public void procUserSubscription(String target, boolean bAccept)   {
        if (mConnection == null || mConnection.isConnected() == false)   {
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP proc user subscription failed: not connected.");
            return;
        }
        
        if (mSelfJID == null)   {
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP proc user subscription failed: self JID is null.");
            return;
        }
        
        String targetJID = getJIDByUserName(target);
        if (targetJID == null)  {
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP proc user subscription failed: target JID is null.");
            return;
        }
        if (bAccept)    {
            // Accepting sends the same three-step reply as automatic acceptance and moves the
            // phone to the device list as online; rejecting sends unsubscribed and removes it from
            // the waiting list.
            acceptSubscribe(mSelfJID, targetJID);
            sendSubscribe(mSelfJID, targetJID);
            sendAvailable(mSelfJID, targetJID);
            
            sendEntryEvent(MessageCode.MSG_DEVICE_MOVE, null, target, 
                DeviceInfo.STATUS_ONLINE, null);
        } else {
            rejectSubscribe(mSelfJID, targetJID);

            sendEntryEvent(MessageCode.MSG_DEVICE_WAITLIST_DELETE, null, target, 
                -1, null);
        }
    }
    
    /**
     * Resends the accept, reverse subscribe and presence for a peer that is already in the device
     * list, without posting any event and without checking the connection first.
     */
    public void procUserRedundancyAdd(String userPhone) {
        String targetJID = getJIDByUserName(userPhone);
        if (targetJID == null)  {
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP proc user redundancy failed: target JID is null.");
            return;
        }

        acceptSubscribe(mSelfJID, targetJID);
        sendSubscribe(mSelfJID, targetJID);
        sendAvailable(mSelfJID, targetJID);

        new DebugFactory().debug(mContext.isDebug(), "XMPP",
                "XMPP proc user " + userPhone + " redundancy add done");
    }
    
    /**
     * The new mode is stored even when offline; it affects only later subscribe requests handled
     * by doSubscribe.
     */
    public void setSubscriptionMode(int subMode)    {
        mSubMode = subMode;
        if (mConnection == null || mConnection.isConnected() == false)   {
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP set subscription mode failed: not connected.");
            return;
        }
        
        if (mRoster != null)   {
        }
        new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                "XMPP set subscription mode, subMode: " + subMode);
    }
    
    /**
     * Callers pass a bare JID; returns null when disconnected or without a roster, otherwise
     * whatever the roster reports for that JID.
     */
    private Presence getUserPresence(String JID) {
        Presence presence = null;
        if (mConnection == null || mConnection.isConnected() == false)   {
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP get user presence failed, reason: not connected.");
        } else  {
            if (mRoster == null) {
                new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                        "XMPP get user presence failed, reason: no roster.");
            } else  {
                presence = mRoster.getPresence(JID);
            }
        }
        return presence;
    }
    
    /**
     * Maps a presence type to a device status: subscribe to WAITINGVALIDATION, subscribed to
     * REQUESTVALIDATION, unsubscribe to UNKNOWN, available to ONLINE, unavailable to OFFLINE. Any
     * other type falls back to WAITINGVALIDATION when the roster item is still pending and UNKNOWN
     * otherwise.
     */
    private int getStatusFromPresence(RosterPacket.ItemStatus status, RosterPacket.ItemType type, Presence pres) {
        int tmpStatus = DeviceInfo.STATUS_UNKNOWN;
        Presence.Type presenceType = pres.getType();
        switch (presenceType)   {
        case subscribe:
            tmpStatus = DeviceInfo.STATUS_WAITINGVALIDATION;
            break;
        case subscribed:
            tmpStatus = DeviceInfo.STATUS_REQUESTVALIDATION;
            break;
        case unsubscribe:
            tmpStatus = DeviceInfo.STATUS_UNKNOWN;
            break;
        case available:
            tmpStatus = DeviceInfo.STATUS_ONLINE;
            break;
        case unavailable:
            tmpStatus = DeviceInfo.STATUS_OFFLINE;
            break;
        default:
            if (status == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING)  {
                tmpStatus = DeviceInfo.STATUS_WAITINGVALIDATION;
            }
            break;
        }
        
        return tmpStatus;
    }
    
    /**
     * parse presence and transform technology to 2G, 3G, 4G and WiFi
     *  
     * @param status The network string from server to parse
     * @return if successful return technology, otherwise returns empty
     */
    public String getNetworkFromPresence(String status) {
        // The status text is split on "#" into marker, connectivity type, telephony type, an
        // optional fourth field and so on; anything without the expected first field, or with
        // fewer than three fields, gives "". The second and third fields are parsed with
        // Integer.valueOf, which throws NumberFormatException for non-numeric text.
        String network = "";
        if (status == null || status.length() == 0) {
            return network;
        }
        
        String [] splitStr = status.split("#");
        if (splitStr[0].equals("dwb") == false)
            return network;
        if (splitStr.length < 3)    {
            return network;
        }

        int net = Integer.valueOf(splitStr[1]);
        int subnet = Integer.valueOf(splitStr[2]);
        // net is the connectivity type (1 WiFi, 0 mobile), subnet the telephony network type
        switch (net)    {
        case ConnectivityManager.TYPE_WIFI:
            network = "WiFi";
            // For WiFi the fourth field, when present and not the text "null", is appended after a
            // dash; for example "dwb#1#0#abc" gives "WiFi-abc", while "dwb#1#0" gives "WiFi".
            if (splitStr.length > 3 && splitStr[3].equals("null") == false)    {
                network += "-" + splitStr[3];
            }
            break;
        case ConnectivityManager.TYPE_MOBILE:
            // Mobile subtypes are grouped into generations; for example "dwb#0#13" gives "4G",
            // since 13 is NETWORK_TYPE_LTE. An unlisted subtype yields a fixed label followed by
            // its number.
            switch (subnet) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                network = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                network = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                network = "4G";
                break;
            default:
                network = "网络" + subnet;
                break;
            }
            break;
        default:
            // Any connectivity type other than WiFi or mobile yields "".
            network = "";
            break;
        }
        
        return network;
    }
    
    /**
     * Battery text is the fifth "#" field; it needs the same first-field marker and at least five
     * fields, and an empty field or the text "null" gives "". The value is returned as text
     * without parsing.
     */
    public String getBatteryFromPresence(String status) {
        String battery = "";
        if (status == null || status.length() == 0) {
            return battery;
        }
        
        String [] splitStr = status.split("#");
        if (splitStr[0].equals("dwb") == false) {
            return battery;
        }
        if (splitStr.length < 5)    {
            return battery;
        }
        
        battery = splitStr[4];
        if (battery.length() == 0 || battery.equals("null"))    {
            battery = "";
        }

        return battery;
    }

    /**
     * complete jabber ID transform to simple user name
     *  
     * @param JID The complete jabber ID to transform
     * @return if successful return simple user name, otherwise returns null.
     */
    public String getUserNameByJID(String JID)    {
        String userName = null;
        if (JID == null || mServiceName == null)    {
            return userName;
        }

        // Worked example with service name "host": "1234@host/res" loses "/res", indexOf("host")
        // is 5, and substring(0, 4) gives "1234", the "- 1" dropping the "@". A JID not containing
        // the service name gives -1 and, like a match at position 0, returns null.
        String userJID = JID;
        if (userJID.contains("/"))  {
            userJID = userJID.split("/")[0];
        }

        int endIndex = userJID.indexOf(mServiceName);
        if (endIndex > 0)  {
            userName = userJID.substring(0, endIndex - 1);
        }
        return userName;
    }
    
    /**
     * Inverse of getUserNameByJID; no resource is added, so the result is a bare JID such as
     * "1234@host".
     */
    public String getJIDByUserName(String userName)    {
        String JID = null;
        if (userName == null || mServiceName == null)    {
            return JID;
        }

        JID = userName + "@" + mServiceName;
        return JID;
    }
    
    /**
     * Never returns null: the list is empty when disconnected or without a roster. Entries whose
     * JID does not parse into a phone are skipped.
     */
    public List<DeviceInfo> getEntries()    {
        List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        if (mConnection == null || mConnection.isConnected() == false)   {
            new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                    "XMPP get entries failed, reason: not connected.");
            return deviceList;
        }
        
        if (mRoster == null) {
            new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                    "XMPP get entries failed, reason: no roster.");
        } else  {
            Collection<RosterEntry> entries = mRoster.getEntries();
            for (RosterEntry entry : entries) {
                DeviceInfo deviceInfo = new DeviceInfo();
                if (deviceInfo != null) {
                    String phone = getUserNameByJID(entry.getUser());
                    if (phone != null)  {
                        deviceInfo.setPhone(phone);

                        // The network is copied only for an available presence, because only then
                        // does the status text carry the peer's network report.
                        Presence curPres = mRoster.getPresence(entry.getUser());
                        int status = getStatusFromPresence(entry.getStatus(), entry.getType(), curPres);
                        
                        if (curPres.getType() == Presence.Type.available)   {
                            String network = curPres.getStatus();
                            deviceInfo.setNetwork(network);
                        }
                        
                        deviceInfo.setStatus(status);
                        deviceList.add(deviceInfo);
                    }
                }
            }
        }
        return deviceList;
    }
    
    /**
     * Returns null when there is no roster, the JID is null or the roster has no such entry.
     */
    public RosterEntry getRosterEntry(String userJID)  {
        RosterEntry entry = null;
        if (mRoster == null || userJID == null) {
            return entry;
        }
        
        entry = mRoster.getEntry(userJID);
        if (entry == null)  {
            return null;
        }
        return entry;
    }

    /**
     * Returns null when disconnected, without a roster or when the phone maps to no JID.
     */
    public DeviceInfo getEntry(String phone)  {
        DeviceInfo deviceInfo = null;
        if (mConnection == null || mConnection.isConnected() == false)   {
            new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                    "XMPP get entry failed, reason: not connected.");
            return deviceInfo;
        }
        
        if (mRoster == null) {
            new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                    "XMPP get entry failed, reason: no roster.");
        } else  {
            String userJID = getJIDByUserName(phone);
            if (userJID == null)    {
                new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                        "XMPP get entry failed, reason: JID is NULL.");
                return deviceInfo;
            }

            RosterEntry entry = mRoster.getEntry(userJID);
            // A phone missing from the roster is reported to the "DeviceManager" handler as
            // deleted, so the app's device list drops it, and null is returned.
            if (entry == null)  {
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                mContext.mHandlerManager.sendMessage("DeviceManager", MessageCode.MSG_DEVICE_DELETE, bundle);
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP get entry failed, reason: no such user：" + phone);
            } else {
                deviceInfo = new DeviceInfo();
                if (deviceInfo != null) {
                    deviceInfo.setName(entry.getName());
                    deviceInfo.setPhone(phone);
                    
                    Presence curPres = mRoster.getPresence(userJID);
                    int status = getStatusFromPresence(entry.getStatus(), entry.getType(), curPres);
                    if (curPres.getType() == Presence.Type.available)   {
                        String network = curPres.getStatus();
                        deviceInfo.setNetwork(network);
                    }
                    
                    deviceInfo.setStatus(status);
                }
            }
        }
        return deviceInfo;
    }
    
    /**
     * Updates devInfo in place and returns the same status; on any early exit it returns
     * STATUS_UNKNOWN and leaves devInfo unchanged.
     */
    public int getEntryStatus(DeviceInfo devInfo)  {
        String phone = devInfo.getPhone();
        int status = DeviceInfo.STATUS_UNKNOWN;
        String network = "";
        if (mConnection == null || mConnection.isConnected() == false) {
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP get entry failed, reason: not connected. phone: " + phone);
        } else {
            if (mRoster == null) {
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP get entry failed, reason: no roster. phone: " + phone);
            } else {
                String userJID = getJIDByUserName(phone);
                if (userJID == null) {
                    new DebugFactory().debug(mContext.isDebug(), "XMPP",
                            "XMPP get entry failed, reason: JID is NULL. phone: " + phone);
                } else {
                    if (mRoster == null) {
                        new DebugFactory().debug(mContext.isDebug(), "XMPP",
                                "XMPP get entry failed, reason: no roster. phone: " + phone);
                    } else {

                        RosterEntry entry = mRoster.getEntry(userJID);
                        if (entry == null) {
                            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                                    "XMPP get entry failed, reason: no such user. phone: " + phone);
                        } else {
                            Presence curPres = mRoster.getPresence(userJID);

                            status = getStatusFromPresence(entry.getStatus(), entry.getType(), curPres);
                            devInfo.setStatus(status);
                            
                            // Unlike getEntries and getEntry, the network is explicitly cleared to
                            // "" when the peer is not available, so an earlier value does not
                            // linger on the device object.
                            if (curPres.getType() == Presence.Type.available) {
                                network = curPres.getStatus();
                                devInfo.setNetwork(network);
                            } else {
                                devInfo.setNetwork("");
                            }

                            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                                    "XMPP get entry status success. phone: " + phone 
                                    + ", status: " + status
                                    + ", network: " + network);
                        }
                    }
                }
            }
        }
        return status;
    }
    
    /**
     * Returns true only when Smack's createEntry finished without throwing; with groups left null
     * the entry is added outside any group, and Smack also sends the subscription request, whose
     * answer later arrives through doSubscribed or doUnsubscribed.
     */
    public boolean createEntry(String name, String phone) {
        boolean bReuslt = false;
        if (mConnection == null || mConnection.isConnected() == false) {
            String reason="";
            if(mConnection==null){
                reason = "mConnection is null";
            }else{
                reason = "mConnection not connected";
            }
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP create entry failed, reason:"+reason);
        } else {
            if (mRoster == null) {
                new DebugFactory().debug(mContext.isDebug(), "XMPP",
                        "XMPP create entry failed, reason: no roster.");
            } else {
                String userJID = getJIDByUserName(phone);
                if (userJID == null) {
                    new DebugFactory().debug(mContext.isDebug(), "XMPP",
                            "XMPP create entry failed, reason: JID is NULL.");
                } else {
                    try {
                        mRoster.createEntry(userJID, name, null);
                        bReuslt = true;
                    } catch (Exception e) {
                        new DebugFactory().error("XMPP", "XMPP create entry failed", e);
                    }
                }
            }
        }
        return bReuslt;
    }
    
    /**
     * Returns false when disconnected, without a roster, for a phone that maps to no JID, for an
     * unknown entry or when the roster call throws; only a completed removeEntry gives true, and
     * no event is posted here.
     */
    public boolean removeEntry(String phone)  {
        boolean bResult = false;
        if (mConnection == null || mConnection.isConnected() == false)   {
            new DebugFactory().debug(mContext.isDebug(), "XMPP",
                    "XMPP remove entry failed, reason: not connected.");
            return bResult;
        }
        
        if (mRoster == null) {
            new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                    "XMPP remove entry failed, reason: no roster.");
        } else  {
            String userJID = getJIDByUserName(phone);
            if (userJID == null)    {
                new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                        "XMPP create entry failed, reason: JID is NULL.");
                return bResult;
            }
            RosterEntry entry = mRoster.getEntry(userJID);
            if (entry == null)  {
                new DebugFactory().debug(mContext.isDebug(), "XMPP", 
                        "XMPP remove entry failed, reason: not such user.");
            } else  {
                try {
                    mRoster.removeEntry(entry);
                    bResult = true;
                } catch (Exception e)   {
                    new DebugFactory().error("XMPP", "XMPP remove entry failed", e);
                }
            }
        }        
        return bResult;
    }
}
