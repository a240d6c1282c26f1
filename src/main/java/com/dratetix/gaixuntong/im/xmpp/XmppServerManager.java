/*
 * Keeps a single XMPP connection (the configured server, port 5222, TLS when offered, Smack
 * reconnection allowed) together with an XmppSessionManager bound to this instance, and keeps both
 * behind a lazily created static singleton. startService runs a two-second timer loop. Each tick
 * stamps a heartbeat time, connects when disconnected, logs in with the stored account while the
 * app reports a logged-in state, and reports auth states 2 and 3 to the session manager. The flag
 * mReConnectEnable gates the whole loop: disConnectionXmpp clears it and canReConnect sets it
 * again. reset tears down the timer, the connection, the session manager and the instance, so the
 * next getInstance builds everything anew. login and reLogin reuse the same timer and connection.
 */
package com.dratetix.gaixuntong.im.xmpp;

import android.content.Context;
import android.util.Log;

import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.AESEncryptor;
import com.dratetix.gaixuntong.im.util.Blowfish;
import com.dratetix.gaixuntong.im.util.SystemUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.packet.Presence;

public final class XmppServerManager {

    private static XmppServerManager instance = null;
    private Context mContext;
    private ConnectionConfiguration mXmppConfig;
    private XMPPConnection mXmppConnection;
    private XmppSessionManager mSessionManager = null;
    /**
     * While false, every tick does nothing beyond the heartbeat, so a deliberate disconnect is not
     * undone by the loop.
     */
    private boolean mReConnectEnable = true;
    /**
     * Written by setAPPstatus and read by getAPPstatus; the connection loop does not consult it.
     */
    private boolean loginout = false;
    private Timer timer = null;
    /**
     * Initialised at construction, so serviceIsRunning returns true for the first 20 seconds even
     * if startService is never called.
     */
    private long lastUpdateTime = System.currentTimeMillis();
    private boolean runService = false;
    private int tryTimes = 0;

    private XmppServerManager(Context context) {
        this.mContext = context;
        this.mXmppConfig = new ConnectionConfiguration(Config.XMPP_SERVER, 5222);
        this.mXmppConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        this.mXmppConfig.setCompressionEnabled(false);
        this.mXmppConfig.setDebuggerEnabled(false);

        this.mXmppConfig.setReconnectionAllowed(true);
        this.mXmppConfig.setDebuggerEnabled(false);
        //---- -----------new XMPPConnection----------------------
        this.mXmppConnection = new XMPPTCPConnection(mXmppConfig);
        // The session manager is created with this instance as its owner, before any connection or
        // login exists.
        this.mSessionManager = XmppSessionManager.getInstance(this);
    }

    public static XmppServerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmppServerManager(context);
        }
        return instance;
    }

    /**
     * Does nothing when no instance has been created yet.
     */
    public static void disConnection() {
        if (instance != null) {
            instance.disConnectionXmpp();
        }
    }

    /**
     * 是否允许重新连接
     */
    public static void canReConnect() {
        if (instance != null) {
            instance.mReConnectEnable = true;
        }
    }


    /**
     * 上线
     */
    public void presenceOnline() {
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

    /**
     * 退出服务
     */
    public void disConnectionXmpp() {
        // presenceOffline only sends while the connection is authenticated, so it must run before
        // disconnect for the server to receive unavailable presence.
        try {
            if (mXmppConnection.isConnected()) {
                presenceOffline();
                mXmppConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when disconnect throws, so the loop stops reconnecting in either case.
        mReConnectEnable = false;
    }

    /**
     * 服务端退出
     */
    public static void ExitService() {
        // The instance and its timer reference survive, so a later startService can cancel the
        // dead timer and start a new one; Timer.cancel may be called more than once.
        disConnection();
        if (instance != null) {
            if (instance.timer != null) {
                instance.timer.cancel();
            }
        }
    }

    /**
     * 重置服务
     */
    public static void reset() {
        if (instance != null) {
            if (instance.timer != null) {
                // The timer is cancelled first so that no later tick touches the connection being
                // closed below.
                instance.timer.cancel();
                instance.timer = null;
            }
            if (instance.mXmppConnection != null) {
                try {
                    if (instance.mXmppConnection.isConnected()) {
                        instance.presenceOffline();
                        instance.mXmppConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance.mXmppConnection = null;
            }
            XmppSessionManager.reset();
            // Once this is null, isConnenct returns false and the next getInstance builds a new
            // connection and session manager.
            instance = null;
        }
    }


    /**
     * 判断XMPP是否连接
     *
     * @return true/false
     */
    public static boolean isConnenct() {

        // Short-circuits on a missing instance and is true only when the connection is both
        // connected and authenticated.
        return instance != null && instance.mXmppConnection.isConnected() && instance.mXmppConnection.isAuthenticated();

    }


    /**
     * 获取上下文的
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取XmppSessionManager
     *
     * @return XmppSessionManager
     */
    public XmppSessionManager getSessionManager() {
        return mSessionManager;
    }


    /**
     * 20秒检测服务是否运行
     */
    public boolean serviceIsRunning() {
        // With ticks every 2 seconds, a last tick 5 s ago gives 5000 < 20000 and returns true,
        // while a gap of 25 s (about a dozen missed ticks) returns false.
        long temp = System.currentTimeMillis() - lastUpdateTime;
        if (temp < 20 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the flag from the latest startService call; false before the first one.
     */
    public boolean runService() {
        return runService;
    }

    /**
     * 设置APP的在线状态的，在线就置为true，否则为false
     */
    public void setAPPstatus(boolean login) {
        this.loginout = login;
    }


    public boolean getAPPstatus() {
        return loginout;
    }




    public void startService(boolean runService) {
        Log.i("roamer","XmppServerManager------------start");
        try {
            // Any exception thrown by this decrypt call is swallowed, so the loop below always
            // starts.
            AESEncryptor.decrypt(UserSp.getInstance(mContext).getUserApikey(null), UserSp.getInstance(mContext).getUserPassword(null));
        } catch (Exception e) {

        }


        if (timer != null) {
            timer.cancel();
        }
        this.runService = runService;
        timer = new Timer();
        // Every 2 seconds: reconnect, log in or report the auth state to the session manager
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The heartbeat is stamped before anything that can throw, so serviceIsRunning
                    // reflects whether the timer is alive rather than whether connecting succeeds.
                    lastUpdateTime = System.currentTimeMillis();
                    SystemUtil.hasNet(mContext);
                    if (mReConnectEnable) {
                        Log.d("XmppServerManager", "mXmppConnection.isConnected():" + mXmppConnection.isConnected());
                        Log.d("XmppServerManager", "mXmppConnection.isAuthenticated()：" + mXmppConnection.isAuthenticated());

                        if (!mXmppConnection.isConnected()) {
                            // State 2 is reported on every disconnected tick, before the connect
                            // attempt.
                            mSessionManager.notifyAuthStateChange(2);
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
                        } else if (mXmppConnection.isConnected()) {

                            if (!mXmppConnection.isAuthenticated()) {

                                // Automatic login waits on the app's login state; until then the
                                // connection stays unauthenticated and the check repeats each
                                // tick.
                                if (MyApplication.getInstance().getLoginState()) {
                                    try {
                                        String accountName = UserSp.getInstance(mContext).getUserId(null);
                                        // The stored password is decrypted with Blowfish, keyed by
                                        // the stored API key, immediately before login.
                                        String _pwd2 = new Blowfish(UserSp.getInstance(mContext).getUserApikey(null)).decryptString(UserSp.getInstance(mContext).getUserPassword2(null));
                                        mXmppConnection.login(String.valueOf(accountName), _pwd2);

                                        // Runs only if login did not throw, so the session is
                                        // initialised and state 3 reported after each successful
                                        // login.
                                        initSessionManager();

                                        tryTimes = 0;

                                    } catch (XMPPException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e1) {
                                        e1.printStackTrace();
                                    } catch (IllegalStateException e1) {
                                        e1.printStackTrace();
                                    } catch (SaslException e1) {
                                        e1.printStackTrace();
                                    } catch (SmackException e) {
                                        e.printStackTrace();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } else {
                                // On authenticated ticks the MUC manager is created if it is
                                // missing, and state 3 is reported every two seconds.
                                if (mSessionManager.MucManagerisNull()) {
                                    mSessionManager.initMucManager();
                                }
                                mSessionManager.notifyAuthStateChange(3);
                            }
                        } else {
                            mSessionManager.notifyAuthStateChange(1);
                        }
                    }
                } catch (Exception e) {
                    Log.e("XmppServerManager", "xmpp timer task failed", e);
                }

            }
        }, 0, 2000);

    }


    /**
     * Re-reads the session manager from XmppSessionManager for this owner, then initialises it
     * before announcing state 3.
     */
    public void initSessionManager() {

        mSessionManager = XmppSessionManager.getInstance(this);

        mSessionManager.initialize();

        mSessionManager.notifyAuthStateChange(3);
    }

    /**
     * Connects when needed and logs the user in, on the loop's own thread between two ticks (the
     * loop logs in only while the app is open). Throws NullPointerException before startService.
     */
    public void login(final String account, final String password) {
        // A one-shot task with zero delay. Timer.schedule throws IllegalStateException once the
        // timer has been cancelled, for example after ExitService. If the connection is already
        // authenticated, the given credentials are not used.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!mXmppConnection.isConnected()) {
                        mXmppConnection.connect();
                    }
                    if (!mXmppConnection.isAuthenticated()) {
                        mXmppConnection.login(account, password);
                        initSessionManager();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    /**
     * After the disconnect, the restarted loop reconnects and logs in with the stored credentials.
     * It leaves mReConnectEnable unchanged, so after disConnectionXmpp the loop stays idle until
     * canReConnect is called.
     */
    public void reLogin() {
        try {
            mXmppConnection.disconnect();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        mSessionManager.reSetMucManager();
        startService(true);

    }

    /**
     * Returns whatever connection this instance holds; reset sets it to null.
     */
    public XMPPConnection getXmppConnection() {
        return mXmppConnection;
    }
}
