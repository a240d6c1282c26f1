/*
 * Builds a single Smack XMPP connection to the configured server on port 5222 and attaches
 * offline-message, delivery-receipt and chat managers to it. One instance is kept in a static
 * field and created on the first getInstance call. startService runs a two-second timer loop that
 * connects when the connection is down, and logs in with the stored user id and decrypted password
 * when it is up but not authenticated and the app reports a logged-in state. The instance
 * registers itself as connection and packet listener. The presence methods announce available or
 * unavailable only while the connection is both connected and authenticated.
 */
package com.dratetix.gaixuntong.im.xmpp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.bean.MessageH;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.Blowfish;
import com.dratetix.gaixuntong.im.xmpp.iq.MucIQProvider;
import com.dratetix.gaixuntong.im.xmpp.listener.AuthStateListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MessageListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MessageReadStateListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MessageSendStateListener;
import com.dratetix.gaixuntong.im.xmpp.listener.MucListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.sasl.SaslException;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class XmppManager implements PacketListener, ConnectionListener {

    /**
     * Created lazily by getInstance and then shared, so the Context passed on the first call is
     * the one kept.
     */
    private static XmppManager instance = null;

    private Context mContext;
    private ConnectionConfiguration mXmppConfig;
    private XMPPConnection mXmppConnection;
    private ChatManager mChatManager;
    private MucManager mMucManager;
    private String mUserNickName;
    private List<MessageH> MessageH_List = new ArrayList<MessageH>();
    private DeliveryReceiptManager mDeliveryReceiptManager;
    private boolean isfor = false;
    private OfflineMessageManager mOfflineMessageManager;
    private List<MessageListener> mMsgListeners = new ArrayList<MessageListener>();
    private List<MessageReadStateListener> mMsgReadStateListeners = new ArrayList<MessageReadStateListener>();
    private List<AuthStateListener> mAuthStateListeners = new ArrayList<AuthStateListener>();
    private List<MessageSendStateListener> mMsgSendStateListeners = new ArrayList<MessageSendStateListener>();
    private List<MucListener> mMucListeners = new ArrayList<MucListener>();
    /**
     * The no-argument Android Handler binds to the Looper of the constructing thread and throws if
     * that thread has none, so the first getInstance call must run on a thread with a Looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays null until initAccount reads it from UserSp.
     */
    private String mUserId = null;
    /**
     * Replaced on every startService call after the previous timer is cancelled, so only one
     * polling loop runs at a time.
     */
    private Timer timer = null;

    /**
     * init runs here, so the connection and its managers all exist once getInstance returns.
     */
    private XmppManager(Context context) {
        this.mContext = context;
        init();
    }


    private void init() {

        // SecurityMode.enabled makes Smack use TLS whenever the server offers it, without refusing
        // servers that do not.
        mXmppConfig = new ConnectionConfiguration(Config.XMPP_SERVER, 5222);
        mXmppConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

        mXmppConfig.setCompressionEnabled(false);
        mXmppConfig.setDebuggerEnabled(false);
        // Allows Smack to reconnect by itself after an unexpected close, alongside the timer
        // loop's own reconnects.
        mXmppConfig.setReconnectionAllowed(true);
        mXmppConfig.setDebuggerEnabled(false);
        //----------------new XMPPConnection----------------------
        mXmppConnection = new XMPPTCPConnection(mXmppConfig);
        //--------------offline-----------------------------------
        mOfflineMessageManager = new OfflineMessageManager(mXmppConnection);
        //----------------receipt-----------------------------------
        mDeliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(mXmppConnection);
        // The receipt manager answers every incoming message that requests a delivery receipt,
        // with no application code involved.
        mDeliveryReceiptManager.enableAutoReceipts();
        //----------------chat-----------------------------------
        mChatManager = ChatManager.getInstanceFor(mXmppConnection);
        mXmppConnection.addConnectionListener(this);
        // A null filter delivers every incoming packet to processPacket.
        mXmppConnection.addPacketListener(this, null);

        // MUC xml 解析
        // Registers the parser for "query" IQs in the "jabber:iq:jixiong:RoomIQHandler" namespace.
        // ProviderManager is process-wide, so the parser also applies to any other connection in
        // the process.
        ProviderManager.addIQProvider("query", "jabber:iq:jixiong:RoomIQHandler", new MucIQProvider());

    }


    private void cancle() {

    }

    public static XmppManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmppManager(context);
        }
        return instance;
    }


    //-------------------------Account Manage-------------------------------//

    public void initAccount() {
        // Both reads pass null as the default, so either field can be null when nothing has been
        // stored.
        mUserId = UserSp.getInstance(MyApplication.getInstance()).getUserId(null);
        mUserNickName = UserSp.getInstance(MyApplication.getInstance()).getUserNickName(null);
    }


    private void loginSuccessful() {

    }

    private void loginOut() {
        // Only sends unavailable presence; the connection itself stays open.
        presenceOffline();
    }

    //---------------------------------Presence------------------------
    /**
     * 上线
     */
    public void presenceOnline() {
        // When not connected or not authenticated, nothing is sent and nothing is reported; a drop
        // between the check and the send is printed as NotConnectedException.
        if (mXmppConnection.isConnected() && mXmppConnection.isAuthenticated()) {
            Presence presence = new Presence(Presence.Type.available);
            try {
                mXmppConnection.sendPacket(presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 离线
     */
    public void presenceOffline() {
        if (mXmppConnection.isConnected() && mXmppConnection.isAuthenticated()) {
            Presence presence = new Presence(Presence.Type.unavailable);
            try {
                mXmppConnection.sendPacket(presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connected(XMPPConnection connection) {

    }

    @Override
    public void authenticated(XMPPConnection connection) {

    }

    @Override
    public void connectionClosed() {

    }

    @Override
    public void connectionClosedOnError(Exception e) {

    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    @Override
    public void processPacket(Packet packet) throws SmackException.NotConnectedException {
    }


    public void startService(boolean runService) {
        if (timer != null) {
            timer.cancel();
        }
        // The TimerTask runs on the Timer's own background thread, not on the thread that called
        // startService.
        timer = new Timer();
        // Every 2 seconds: connect if disconnected, otherwise log in if not yet authenticated
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Log.d("XmppServerManager", "mXmppConnection.isConnected():" + mXmppConnection.isConnected());
                    Log.d("XmppServerManager", "mXmppConnection.isAuthenticated()：" + mXmppConnection.isAuthenticated());
                    // Each tick performs at most one step: with the connection down, the tick at 0
                    // ms connects and the tick at 2000 ms logs in, so login completes no sooner
                    // than the second tick.
                    if (!mXmppConnection.isConnected()) {
                        if (!mXmppConnection.isConnected()) {

                            try {
                                mXmppConnection.connect();
                            } catch (XMPPException e1) {
                                e1.printStackTrace();
                            } catch (NullPointerException e1) {
                                e1.printStackTrace();
                            } catch (IllegalStateException e1) {
                                e1.printStackTrace();
                            } catch (SmackException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (mXmppConnection.isConnected() && !mXmppConnection.isAuthenticated()) {
                            // While the app reports no login, the connection stays connected but
                            // unauthenticated and is rechecked every two seconds.
                            if (MyApplication.getInstance().getLoginState()) {
                                try {
                                    String accountName = UserSp.getInstance(mContext).getUserId(null);
                                    // The stored password is kept encrypted and is decrypted with
                                    // Blowfish, keyed by the stored API key, just before login.
                                    String _pwd2 = new Blowfish(UserSp.getInstance(mContext).getUserApikey(null)).decryptString(UserSp.getInstance(mContext).getUserPassword2(null));
                                    // String.valueOf turns a null user id into the text "null"
                                    // instead of throwing.
                                    mXmppConnection.login(String.valueOf(accountName), _pwd2);
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (SaslException e1) {
                                    e1.printStackTrace();
                                } catch (SmackException e) {
                                    e.printStackTrace();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    // Catching everything here keeps the Timer alive, because an exception
                    // escaping run would end the Timer thread and stop every later tick.
                    Log.e("XmppServerManager", "xmpp timer task failed", e);
                }

            }
        }, 0, 2000);

    }



}
