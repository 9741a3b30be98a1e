/*
 * Wraps a target object in a JDK dynamic proxy for one interface and checks each call against the
 * method's LimitDevice annotation before forwarding it. Both getProxyManager overloads store the
 * target in the shared manager field. All proxies from one factory therefore share a single
 * target, and a later call retargets proxies already handed out. invoke runs check: when the
 * annotation's first value starts with "NB_" and the current mode is not supported, the call is
 * skipped and getNullValue supplies the return value. Device restrictions only log and never block
 * the call.
 */
package com.dream.api.utils;

import com.dream.api.infc.LimitDevice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyFactory implements InvocationHandler {

    private Object manager;

    /**
     * Returns true only for an unsupported mode restriction; an unsupported device, a supported
     * one or a missing annotation all fall through to false. The annotation must hold at least one
     * value, since values[0] is read unchecked.
     */
    private boolean check(LimitDevice limitDevices, String methodName) {
        if (limitDevices != null) {
            String[] values = limitDevices.value();
            // The prefix of the first value alone decides whether the whole array is read as modes
            // or as devices.
            if (values[0].startsWith("NB_")) {// mode restriction
                if (!PropUtil.isSupportMode(values)) {
                    LogUtil.noSupportLog(logModeStr("%s method is not support current mode %s", methodName));
                    return true;
                } else {
                    LogUtil.supportLog(logModeStr("%s method is support current mode %s", methodName));
                }
            } else {// device restriction
                if (!PropUtil.isSupport(values)) {
                    // Unlike the mode branch there is no return true here, so the call still runs
                    // on this device.
                    LogUtil.noSupportLog(logStr("Need to test %s method whether it works on current device %s", methodName));
                } else {
                    LogUtil.supportLog(logStr("%s method is support current device %s", methodName));
                }
            }
        } else {
            LogUtil.supportLog(logStr("%s method is support all device, current device is %s", methodName));
        }

        return false;
    }

    private Object getNullValue(Class clazz) {
        if (byte.class.equals(clazz)) {
            return (byte) -1;
        } else if (short.class.equals(clazz)) {
            return (short) -1;
        } else if (int.class.equals(clazz)) {
            return -1;
        } else if (long.class.equals(clazz)) {
            return -1L;
        } else if (float.class.equals(clazz)) {
            return -1F;
        } else if (double.class.equals(clazz)) {
            return -1D;
        } else if (char.class.equals(clazz)) {
            return '\uffff';
        } else if (boolean.class.equals(clazz)) {
            return false;
        } else {
            return null;
        }
    }

    /**
     * The first %s receives the method name and the second the current NB mode; logStr does the
     * same with the device mode.
     */
    private String logModeStr(String msg, String methodName) {
        return String.format(msg, methodName, ClassUtil.getNbMode());
    }

    private String logStr(String msg, String methodName) {
        return String.format(msg, methodName, PropUtil.getDeviceMode());
    }


    public static ProxyFactory newInstance() {
        return new ProxyFactory();
    }

    public Object getProxyManager(String managerName, Class proxyClass) {
        // The proxy is defined in the target's class loader and implements only proxyClass, so it
        // can be cast to that interface alone.
        manager = ClassUtil.getObject(managerName);
        return Proxy.newProxyInstance(manager.getClass().getClassLoader(), new Class[]{proxyClass}, this);
    }

    public Object getProxyManager(Object manager, Class proxyClass) {
        this.manager = manager;
        return Proxy.newProxyInstance(manager.getClass().getClassLoader(), new Class[]{proxyClass}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        boolean isLimit = check(method.getAnnotation(LimitDevice.class), method.getName());
        // Exceptions thrown by the target arrive wrapped in InvocationTargetException. If that
        // wrapper is not declared by the interface method, the proxy rethrows it as
        // UndeclaredThrowableException.
        return isLimit ? getNullValue(method.getReturnType()) : method.invoke(manager, args);

    }
}
