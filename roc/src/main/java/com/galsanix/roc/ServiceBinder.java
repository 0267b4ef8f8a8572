package com.galsanix.roc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;

import com.galsanix.mockingbirds.protocol.IMessageV2;
import com.galsanix.mockingbirds.protocol.MessageAnnotationRegistry;
import com.galsanix.roc.model.MessageData;
import com.galsanix.roc.util.CounterCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ServiceBinder is a class that can bind and unbind a ROC service.
 * bindRocService: you can use it to bind a roc service.
 * unbindRocService: you can use it to unbind a roc service that have been bound.
 * sendMessage: you can use it to send message to roc service.
 * setCrashedListener: you can use it to set your own crashed listener.
 */
public class ServiceBinder extends ServiceStateObserver {

    private AbstractServiceListener mListener;
    private Context mContext;
    private RocServiceConnection mConnection;
    private MessageAnnotationRegistry mRegistry = MessageAnnotationRegistry.getInstance();
    /**
     * Shared by the first bind and the handler's retries.
     */
    private Callable<Boolean> bindRoc = new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
            Intent intent = new Intent(Const.ACTION_BIND_SERVICE);
            // Service intents must be explicit, so the package of the service found is set.
            List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
            if (!services.isEmpty()) {
                intent.setPackage(services.get(0).serviceInfo.packageName);
            }
            boolean rst = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            Log.d(Const.TAG, "bind result is " + rst);
            return rst;
        }
    };
    /**
     * The callback receives the bind action for retries and the runnable that reports when retries
     * give up.
     */
    private Handler mHandler = new Handler(new CounterCallback(null, bindRoc, new Runnable() {
        @Override
        public void run() {
            if (mCrashedListener != null) {
                mCrashedListener.onRetryFailed();
            }
        }
    }));
    private ServiceCrashedListener mCrashedListener;

    /**
     * 最简单的构造函数
     * @param context 输入Context
     */
    public ServiceBinder(Context context) {
        this(context, new DefaultServiceListener());
    }

    /**
     * 构造函数
     * @param context context
     * @param callback 回调
     */
    public ServiceBinder(Context context, AbstractServiceListener callback) {
        this.mContext = context;
        this.mListener = callback;
    }

    /**
     * Kept across bind calls, so a server keeps one channel even when a new connection is made.
     */
    private Map<ServerId, RocChannel> boundChannel = new ConcurrentHashMap<>();

    /**
     * 绑定Roc服务，完成消息收发.
     *
     * @param identifier 本进程的标识
     * @param serverId   Roc服务提供商的ServerId
     * @return 连接通道
     */
    public RocChannel bindRocService(String identifier, ServerId serverId) {

        // Each call makes a new connection, replacing the old one, which stays bound.
        mConnection = new RocServiceConnection(mListener, identifier, mListener.getInterestTypes());
        mConnection.addObserver(this);
        // subscribe
        mConnection.subscribe(serverId);

        mListener.setConnection(mConnection);
        mListener.setBoundChannel(boundChannel);
        RocChannel channel;
        if (boundChannel.containsKey(serverId)) {
            channel = boundChannel.get(serverId);
        } else {
            channel = new RocChannel(serverId, mConnection);
            boundChannel.put(serverId, channel);
        }
        // bind
        try {
            bindRoc.call();
            // Opens the channel even when bindService returned false.
            channel.open();
        } catch (Exception e) {
            // Bind errors are logged; the channel is still returned but not opened.
            Log.w(Const.TAG, "bind roc service failed", e);
        }
        return channel;

    }

    /**
     * 解绑Roc服务.
     */
    public void unbindRocService() {
        // Unsubscribe before unbinding, while the service proxy is still usable.
        mConnection.unsubscribe();
        mContext.unbindService(mConnection);
    }

    /**
     * 发送消息
     *
     * @param data     数据对象
     * @param serverId serverID
     */
    public void sendMessage(MessageData data, ServerId serverId) {
        // Locks the binder, not the channel, so the two paths do not block each other.
        synchronized (this) {
            mConnection.sendMessage(data, serverId);
        }
    }

    public void sendMessage(IMessageV2 obj, ServerId serverId) {
        try {
            MessageData data = new MessageData(mRegistry.toData(obj));
            synchronized (this) {
                mConnection.sendMessage(data, serverId);
            }
        } catch (Exception e) {
            Log.w(Const.TAG, "send " + obj.getClass() + " failed", e);
        }
    }

    @Override
    public RocServiceConnection getConnection() {
        return mConnection;
    }

    public AbstractServiceListener getServiceListener() {
        return mListener;
    }

    @Override
    protected void onConnected() {
    }

    @Override
    protected void onDisConnected() {
        if (this.mCrashedListener != null) {
            mCrashedListener.onCrashed();
        }
        mHandler.sendEmptyMessage(CounterCallback.COUNT_ROC_RECONNECT);
    }

    public void setCrashedListener(ServiceCrashedListener crashedListener) {
        mCrashedListener = crashedListener;
    }

    public interface ServiceCrashedListener {
        void onCrashed();
        void onRetryFailed();
    }

}
