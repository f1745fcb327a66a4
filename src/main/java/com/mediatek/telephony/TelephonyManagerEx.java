/*
 * Answers per-SIM telephony queries on dual-SIM devices through the platform's telephony binder
 * services and system properties. Where a method picks a service or property itself, slot 0
 * selects the first one and any other value selects the variant ending in 2. Binder services are
 * looked up through ServiceManager on every call. A RemoteException or NullPointerException from a
 * missing or restarting service is swallowed, so callers get null, 0, false or -1 instead of an
 * exception. Property-backed getters read SystemProperties directly and work without the phone
 * service.
 */
package com.mediatek.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.IPhoneSubInfo;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.ITelephonyRegistry;
import com.android.internal.telephony.PhoneFactory;

import java.util.List;

public class TelephonyManagerEx {
    private static final String TAG = "TelephonyManagerEx";

    /**
     * This instance is built with the private constructor, so it has no Context and no registries;
     * only instances created with a Context can register listeners through listen.
     */
    private static TelephonyManagerEx sInstance = new TelephonyManagerEx();
    private ITelephonyRegistry mRegistry = null;
    private ITelephonyRegistry mRegistry2 = null;
    private Context mContext = null;
    private static int defaultSimId = 0;

    private TelephonyManagerEx(){};

    /**
     * Looks up both registry services once; if a service is not registered, asInterface yields
     * null and listen for that slot adds nothing.
     */
    public TelephonyManagerEx(Context context) {
        Log.d(TAG, "getSubscriberInfo");
        mContext = context;

        mRegistry = ITelephonyRegistry.Stub.asInterface(ServiceManager.getService("telephony.registry"));
        mRegistry2 = ITelephonyRegistry.Stub.asInterface(ServiceManager.getService("telephony.registry2"));
    }

    public static TelephonyManagerEx getDefault() {
        return sInstance;
    }

    public IPhoneSubInfo getSubscriberInfo(int sim_id) {
        Log.d(TAG, "getSubscriberInfo");
        // Returns null when the chosen service is not registered; the callers below turn that into
        // a null return through their NullPointerException catch.
        return (sim_id == 0 ? IPhoneSubInfo.Stub.asInterface(ServiceManager.getService("iphonesubinfo"))
                : IPhoneSubInfo.Stub.asInterface(ServiceManager.getService("iphonesubinfo2")));
    }

    public String getDeviceId(int sim_id) {
        Log.d(TAG, "getDeviceId");
        String str = null;
        try {
            str = getSubscriberInfo(sim_id).getDeviceId();
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
            // This could happen before phone restarts due to crashing
        }
        return str;
    }

    public CellLocation getCellLocation(int sim_id) {
        Log.d(TAG, "getCellLocation");
        CellLocation cellLocation = null;
        try {
            // The phone service returns the location as a Bundle, which CellLocation.newFromBundle
            // turns into a location object for the current phone type.
            Bundle bundle = getITelephony().getCellLocationGemini(sim_id);
            cellLocation = CellLocation.newFromBundle(bundle);
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
            // This could happen before phone restarts due to crashing
        }
        return cellLocation;
    }

    public List<NeighboringCellInfo> getNeighboringCellInfo(int sim_id) {
        Log.d(TAG, "getNeighboringCellInfo");
        List neighboringcellinfo = null;
        try {
            neighboringcellinfo = getITelephony().getNeighboringCellInfoGemini(sim_id);
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
            // This could happen before phone restarts due to crashing
        }
        return neighboringcellinfo;
    }

    public int getPhoneType(int sim_id) {
        Log.d(TAG, "getPhoneType");
        // Falls back in this order: the live phone service, then gsm.current.phone-type, then a
        // type derived from ro.telephony.default_network, then 0. For example, with the service
        // down and both properties unset, the result is 0.
        int i = 0;
        try {
            ITelephony iTelephony = getITelephony();
            if (iTelephony != null)
                i = iTelephony.getActivePhoneTypeGemini(sim_id);
            else
                // This can happen when the ITelephony interface is not up yet.
                i = getPhoneTypeFromProperty();
        } catch (RemoteException e) {
            // the phone process is restarting.
            i = getPhoneTypeFromProperty();
        } catch (NullPointerException e) {
            // the phone process is restarting.
            i = getPhoneTypeFromProperty();
        }
        return i;

    }

    public String getNetworkOperatorName(int sim_id) {
        Log.d(TAG, "getNetworkOperatorName");
        return sim_id == 0 ? SystemProperties.get("gsm.operator.alpha")
            : SystemProperties.get("gsm.operator.alpha.2");
    }

    public String getNetworkOperator(int sim_id) {
        Log.d(TAG, "getNetworkOperator");
        return sim_id == 0 ? SystemProperties.get("gsm.operator.numeric")
            : SystemProperties.get("gsm.operator.numeric.2");
    }

    public boolean isNetworkRoaming(int sim_id) {
        Log.d(TAG, "isNetworkRoaming");
        // Only the exact string "true" counts as roaming; an unset property or any other text
        // gives false.
        return sim_id == 0 ? "true".equals(SystemProperties.get("gsm.operator.isroaming"))
            : "true".equals(SystemProperties.get("gsm.operator.isroaming.2"));
    }

    public String getNetworkCountryIso(int sim_id) {
        Log.d(TAG, "getNetworkCountryIso");
        return sim_id == 0 ? SystemProperties.get("gsm.operator.iso-country")
            : SystemProperties.get("gsm.operator.iso-country.2");
    }

    public int getNetworkType(int sim_id) {
        Log.d(TAG, "getNetworkType");
        int i = 0;
        try {
            ITelephony iTelephony = getITelephony();
            // With no phone service the result is NETWORK_TYPE_UNKNOWN; on an exception i keeps
            // its initial 0, which is the same constant.
            if (iTelephony != null)
                i = iTelephony.getNetworkTypeGemini(sim_id);
            else
                i = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }
        return i;
    }

    public boolean hasIccCard(int sim_id) {
        Log.d(TAG, "hasIccCard");
        boolean flag = false;

        try {
            flag = getITelephony().hasIccCardGemini(sim_id);
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }
        return flag;
    }

    public int getSimState(int sim_id) {
        Log.d(TAG, "getSimState");
        String s = sim_id == 0 ? SystemProperties.get("gsm.sim.state")
            : SystemProperties.get("gsm.sim.state.2");
        // For example, "PIN_REQUIRED" gives SIM_STATE_PIN_REQUIRED, while an unset property or
        // unlisted text such as a lowercase "ready" gives SIM_STATE_UNKNOWN.
        return "ABSENT".equals(s) ? TelephonyManager.SIM_STATE_ABSENT :
                "PIN_REQUIRED".equals(s) ? TelephonyManager.SIM_STATE_PIN_REQUIRED :
                "PUK_REQUIRED".equals(s) ? TelephonyManager.SIM_STATE_PUK_REQUIRED :
                "NETWORK_LOCKED".equals(s) ? TelephonyManager.SIM_STATE_NETWORK_LOCKED :
                "READY".equals(s) ? TelephonyManager.SIM_STATE_READY :
                TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public String getSimOperator(int sim_id) {
        Log.d(TAG, "getSimOperator");
        return sim_id == 0 ? SystemProperties.get("gsm.sim.operator.numeric")
            : SystemProperties.get("gsm.sim.operator.numeric.2");
    }

    public String getSimOperatorName(int sim_id) {
        Log.d(TAG, "getSimOperatorName");
        return sim_id == 0 ? SystemProperties.get("gsm.sim.operator.alpha")
            : SystemProperties.get("gsm.sim.operator.alpha.2");
    }

    public String getSimCountryIso(int sim_id) {
        Log.d(TAG, "getSimCountryIso");
        return sim_id == 0 ? SystemProperties.get("gsm.sim.operator.iso-country")
            : SystemProperties.get("gsm.sim.operator.iso-country.2");
    }

    public String getSimSerialNumber(int sim_id) {
        Log.d(TAG, "getSimSerialNumber");
        String str = null;
        try {
            str = getSubscriberInfo(sim_id).getIccSerialNumber();
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
            // This could happen before phone restarts due to crashing
        }
        return str;
    }

    public String getSubscriberId(int sim_id) {
        Log.d(TAG, "getSubscriberId");
        String str = null;
        try {
            str = getSubscriberInfo(sim_id).getSubscriberId();
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
            // This could happen before phone restarts due to crashing
        }
        return str;
    }


    public String getLine1Number(int sim_id) {
        Log.d(TAG, "getLine1Number");
        String str = null;
        try {
            str = getSubscriberInfo(sim_id).getLine1Number();
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
            // This could happen before phone restarts due to crashing
        }
        return str;
    }

    public String getVoiceMailNumber(int sim_id) {
        Log.d(TAG, "getVoiceMailNumber");
        String str = null;
        try {
            str = getSubscriberInfo(sim_id).getVoiceMailNumber();
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
            // This could happen before phone restarts due to crashing
        }
        return str;
    }

    public String getVoiceMailAlphaTag(int sim_id) {
        Log.d(TAG, "getVoiceMailAlphaTag");
        String str = null;
        try {
            str = getSubscriberInfo(sim_id).getVoiceMailAlphaTag();
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
            // This could happen before phone restarts due to crashing
        }
        return str;
    }

    public int getCallState(int sim_id) {
        Log.d(TAG, "getCallState");
        // Returns 0 when the phone service is missing or the call throws; getDataActivity and
        // getDataState below share this default.
        int i = 0;

        try {
            i = getITelephony().getCallStateGemini(sim_id);
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }
        return i;
    }

    public int getDataActivity(int sim_id) {
        Log.d(TAG, "getDataActivity");
        int i = 0;

        try {
            i = getITelephony().getDataActivityGemini(sim_id);
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }
        return i;
    }
    public int getDataState(int sim_id) {
        Log.d(TAG, "getDataState");
        int i = 0;

        try {
            i = getITelephony().getDataStateGemini(sim_id);
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }
        return i;
    }

    public void listen(PhoneStateListener listener, int events, int sim_id) {
        Log.d(TAG, "listen");
        String pkg;
        if (mContext != null) {
            pkg = mContext.getPackageName();
        } else {
            // Instances without a Context, including the one from getDefault, use this placeholder
            // package name.
            pkg = "<unknown>";
        }
        try {

            // Asks the registry to report current state at once only when the phone service is
            // reachable.
            boolean notifyNow = getITelephony() != null;
            // A null registry raises NullPointerException, which is swallowed, so no listener is
            // added for that slot.
            if (sim_id == 0) {
                mRegistry.listen(pkg, listener.getCallback(), events, notifyNow);
            } else {
                mRegistry2.listen(pkg, listener.getCallback(), events, notifyNow);
            }
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }

    }

    public String getSN(){
        Log.d(TAG, "getSN");
        String str =null;
        try {
            // Takes no slot id; returns null when the phone service is missing or the call throws.
            str = getITelephony().getSN();
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }
        return str;
    }

    /**
     * Looked up anew on every call, so a restarted phone process is found again; returns null when
     * the service is not registered.
     */
    private ITelephony getITelephony()
    {
        return ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
    }

    private int getPhoneTypeFromProperty()
    {
        // The fallback argument is evaluated on every call but is used only when
        // gsm.current.phone-type is unset.
        return SystemProperties.getInt("gsm.current.phone-type", getPhoneTypeFromNetworkType());
    }

    private int getPhoneTypeFromNetworkType()
    {
        int i = SystemProperties.getInt("ro.telephony.default_network", -1);

        // -1 marks an unset property and gives 0; any other value is mapped to a phone type by
        // PhoneFactory.
        return i != -1 ? PhoneFactory.getPhoneType(i) : 0;
    }

    public String getScAddress(int slotId)
    {
        String address = null;

        try {
            address = getITelephony().getScAddressGemini(slotId);
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }

        return address;
    }

    public boolean setScAddress(String address, int slotId)
    {
        boolean result = false;

        try {
            getITelephony().setScAddressGemini(address, slotId);
            // result becomes true as soon as the call returns without throwing; no reply from the
            // service is checked.
            result = true;
        } catch (RemoteException e) {
        } catch (NullPointerException e) {
        }

        return result;
    }


    public int getSimIndicatorState()
    {
        // -1 is returned when the phone service is absent or the call throws;
        // getSimIndicatorStateGemini behaves the same for one slot.
        int state = -1;
        try {
            ITelephony telephony = getITelephony();
            if (telephony != null) {
                state = telephony.getSimIndicatorState();
            }
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
        }

        return state;
    }

    public int getSimIndicatorStateGemini(int slotId)
    {
        int state = -1;

        try {
            ITelephony telephony = getITelephony();
            if (telephony != null) {
                state = telephony.getSimIndicatorStateGemini(slotId);
            }
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
        }

        return state;
    }

    public Bundle getServiceState()
    {
        // Returns the raw Bundle from the phone service, or null when the service is absent or the
        // call throws; getServiceStateGemini does the same for one slot.
        Bundle bd = null;
        try {
            ITelephony telephony = getITelephony();
            if (telephony != null) {
                bd = telephony.getServiceState();
            }
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
        }

        return bd;
    }

    public Bundle getServiceStateGemini(int slotId)
    {
        Bundle bd = null;

        try {
            ITelephony telephony = getITelephony();
            if (telephony != null) {
                bd = telephony.getServiceStateGemini(slotId);
            }
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
        }

        return bd;
    }

}
