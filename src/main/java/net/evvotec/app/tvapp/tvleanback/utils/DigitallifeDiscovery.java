/*
 * Finds DNS-SD services on the local network with NsdManager and registers this device's own
 * service. discover blocks the calling thread for a fixed timeout while NSD callbacks on other
 * threads resolve each found service into a "host:port" string in a shared set. When the wait
 * ends, a copy of that set goes to the caller's DiscoveryListener, and then discovery stops.
 * mDiscoveryListener doubles as the "discovery running" flag: discover, stopDiscovery and the
 * resolve retry logic all check it.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.evvotec.app.tvapp.tvleanback.MainApplication;

public class DigitallifeDiscovery {
    private static final String TAG = DigitallifeDiscovery.class.getSimpleName();

    /**
     * Name, type and port pairs for two services, for callers to pass to discover or
     * registerService.
     */
    public static String DNS_SERVICE_NAME_DIGITALLIFE = "Digitallife";
    public static String DNS_SERVICE_TYPE_DIGITALLIFE = "_digitallife._tcp";
    public static int DNS_SERVICE_PORT_DIGITALLIFE = 8080;
    public static String DNS_SERVICE_NAME_DIGITALLIFE_VLB = "Digitallife-VLB";
    public static String DNS_SERVICE_TYPE_DIGITALLIFE_VLB = "_digitallife-vlb._tcp";
    public static int DNS_SERVICE_PORT_DIGITALLIFE_VLB = 8081;

    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private NsdManager.RegistrationListener mRegistrationListener;

    /**
     * A new set is created on each discover call; its monitor guards the adds from resolve
     * callbacks and also serves as the wait object, and as a set it drops duplicate host:port
     * entries.
     */
    private HashSet<String> mUrls = null;
    private ArrayList<NsdServiceInfo> mServiceInfo = null;

    public DigitallifeDiscovery(){
        this.mNsdManager = (NsdManager) MainApplication.getMainContext().getSystemService(Context.NSD_SERVICE);
    }

    public void terminate() {
        stopDiscovery();
    }

    /**
     * Blocks the caller for about discoveryTimeoutMillis. Because the method is synchronized, it
     * also holds this object's monitor for that whole time, so concurrent discover or terminate
     * calls wait until it returns.
     */
    public synchronized void discover(String discoveryServiceType, long discoveryTimeoutMillis, DigitallifeDiscovery.DiscoveryListener listener) {
        // If a discovery is already running, this returns at once and the given listener is never
        // called.
        if(mDiscoveryListener != null) return;

        Log.d(TAG, "starting discovery...");
        mUrls = new HashSet<>();
        mServiceInfo = new ArrayList<>();

        try {
            Log.d(TAG, "starting discovery for " + discoveryServiceType + "...");
            mDiscoveryListener = new DigitallifeDiscovery.NsdDiscoveryListener();
            mNsdManager.discoverServices(discoveryServiceType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);

            // Collect resolved services until the timeout expires
            synchronized (mUrls) {
                // Nothing here notifies mUrls, so the wait normally runs the full timeout: with
                // 5000, the caller waits about five seconds even if a service resolves at once.
                // Under Object.wait rules, 0 means wait indefinitely.
                mUrls.wait(discoveryTimeoutMillis);
            }
        } catch (InterruptedException x) {
            // An interrupt ends the wait early; the finally block still reports whatever has been
            // collected so far.
            Log.e(TAG, "Interrupted while waiting for discovery", x);
        } finally {
            if(listener != null) {
                // A copy, since resolves arriving later still add to mUrls.
                HashSet<String> urls;
                synchronized (mUrls) {
                    urls = new HashSet<>(mUrls);
                }
                if (urls.size() > 0) {
                    listener.found(urls);
                } else {
                    listener.notFound();
                }
            }

            Log.d(TAG, "stopping discovery for " + discoveryServiceType + "...");
            // Discovery stops only after reporting, so resolves that finish between the copy and
            // this call still add to mUrls but are never reported.
            stopDiscovery();
        }
        Log.d(TAG, "discovery finished.");
    }

    /**
     * Clearing the field also stops onResolveFailed from retrying, and it lets the next discover
     * call start.
     */
    private synchronized void stopDiscovery() {
        if(mDiscoveryListener != null) {
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
            mDiscoveryListener = null;
        }
    }

    /**
     * Builds the service description, then registers it with one registration listener, created on
     * first use and reused by later register and unregister calls.
     */
    public void registerService(String srvName, String srvType, int port) {
        NsdServiceInfo serviceInfo = new NsdServiceInfo();

        serviceInfo.setServiceName(srvName);
        serviceInfo.setServiceType(srvType);
        serviceInfo.setPort(port);

        if(mRegistrationListener == null) {
            initializeRegistrationListener();
        }

        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
    }

    public void unregisterService() {
        if(mRegistrationListener == null) {
            initializeRegistrationListener();
        }

        mNsdManager.unregisterService(mRegistrationListener);
    }

    private void initializeRegistrationListener() {
        // Only successes are logged; the two failure callbacks do nothing, so failed registrations
        // go unnoticed.
        mRegistrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "onServiceRegistered: " + serviceInfo.getServiceName());
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "onServiceUnregistered: " + serviceInfo.getServiceName());
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }
        };
    }

    private class NsdDiscoveryListener implements  NsdManager.DiscoveryListener {
        @Override
        public void onDiscoveryStarted(String regType) {
        }

        public void onServiceFound(NsdServiceInfo service) {
            Log.d(TAG, "starting to resolve service " + service.getServiceName() + "...");
            // Each found service gets its own ResolveListener; a failed resolve is handled in
            // onResolveFailed.
            mNsdManager.resolveService(service, new DigitallifeDiscovery.ResolveListener());
        }

        public void onServiceLost(NsdServiceInfo service) {
            Log.d(TAG, "onServiceLost: " + service.getServiceName());
        }

        public void onDiscoveryStopped(String serviceType) {
            Log.d(TAG, "discovery stopped");
        }

        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            Log.d(TAG, "discovery start failed: " + errorCode);
            // Clearing the field lets a later discover start and makes stopDiscovery skip
            // stopServiceDiscovery, but the current discover still waits out its full timeout and
            // then reports notFound.
            mDiscoveryListener = null;
        }

        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            Log.d(TAG, "discovery stopall failed: " + errorCode);
        }
    }

    private class ResolveListener implements NsdManager.ResolveListener {
        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            Log.d(TAG, "service resolved: name= " + serviceInfo.getServiceName());

            int port = serviceInfo.getPort();
            // InetAddress.getHostName may do a reverse lookup; a host named box on port 8080
            // becomes "box:8080".
            String host = serviceInfo.getHost().getHostName();

            // Resolve callbacks run on a different thread from discover, so adds are locked on the
            // same monitor that discover copies under.
            synchronized (mUrls) {
                mUrls.add(host + ":" + port);
            }
        }

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Log.d(TAG, "service resolve failed: name= " + serviceInfo.getServiceName() + " " + errorCode);
            // Retries with no delay while discovery runs; once it has stopped, no more.
            if (mDiscoveryListener != null) {
                mNsdManager.resolveService(serviceInfo, new DigitallifeDiscovery.ResolveListener());
            }
        }
    }

    /**
     * found is called only with a non-empty copy of the collected host:port strings; otherwise
     * notFound is called, once per discover run that has a listener.
     */
    public interface DiscoveryListener {
        public void found(Set<String> urls);
        public void notFound();
    }

}
