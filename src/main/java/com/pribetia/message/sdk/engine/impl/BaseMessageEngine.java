/*
 * Holds the listener registries and user state that message engines share, and fans incoming
 * events out to those listeners. Subclasses pass converted messages to dispatchMessage and
 * connection changes to the onConnecting to onUserSigExpired hooks. Each hook loops over the
 * matching listener map. The add and remove methods fill those maps, keying each listener by
 * itself. The message factory is obtained once from the subclass while the object is being
 * constructed.
 */
package com.pribetia.message.sdk.engine.impl;

import android.text.TextUtils;

import com.pribetia.message.sdk.engine.IMessageEngine;
import com.pribetia.message.sdk.engine.factory.IMMessageFactory;
import com.pribetia.message.sdk.listener.IMSDKListener;
import com.pribetia.message.sdk.listener.IMSimpleMessageListener;
import com.pribetia.message.sdk.message.IMMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能：IM 服务引擎基类
 */
public abstract class BaseMessageEngine<T> implements IMessageEngine {

  protected Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * Keyed by the listener itself, so adding one listener twice keeps a single entry;
   * ConcurrentHashMap lets listeners be added or removed while a dispatch loop iterates, in an
   * unspecified order.
   */
  protected Map<Object, IMSimpleMessageListener> simpleMessageListenerMap = new ConcurrentHashMap<>();
  protected Map<Object, IMSDKListener> sdkListenerMap = new ConcurrentHashMap<>();
  /**
   * Used by dispatchMessage to drop the user's own messages; while it is null or empty, no message
   * is filtered.
   */
  protected String userId;
  protected String userToken;

  /**
   * Assigned while the base constructor runs, before subclass field initialisers, so
   * provideMessageFactory must not depend on subclass fields.
   */
  protected IMMessageFactory<T> imMessageFactory = provideMessageFactory();

  protected abstract IMMessageFactory<T> provideMessageFactory();

  /**
   * Drops null messages and, once userId is set, messages whose sender equals it, then hands each
   * remaining message to every registered simple-message listener on the calling thread.
   */
  protected void dispatchMessage(IMMessage msg) {
    if (msg == null) return;
    // filter self message
    if (!TextUtils.isEmpty(userId) && userId.equals(msg.getSender())) return;

    for (Map.Entry<Object, IMSimpleMessageListener> entry : simpleMessageListenerMap.entrySet()) {
      IMSimpleMessageListener value = entry.getValue();
      if (value != null) {
        value.onRecvMessage(msg);
      }
    }
  }

  protected void onConnecting() {
    for (Map.Entry<Object, IMSDKListener> entry : sdkListenerMap.entrySet()) {
      IMSDKListener value = entry.getValue();
      if (value != null) {
        value.onConnecting();
      }
    }
  }

  protected void onConnectSuccess() {
    for (Map.Entry<Object, IMSDKListener> entry : sdkListenerMap.entrySet()) {
      IMSDKListener value = entry.getValue();
      if (value != null) {
        value.onConnectSuccess();
      }
    }
  }

  protected void onConnectFailed(int error, String msg) {
    for (Map.Entry<Object, IMSDKListener> entry : sdkListenerMap.entrySet()) {
      IMSDKListener value = entry.getValue();
      if (value != null) {
        value.onConnectFailed(error, msg);
      }
    }
  }

  protected void onKickedOffline() {
    for (Map.Entry<Object, IMSDKListener> entry : sdkListenerMap.entrySet()) {
      IMSDKListener value = entry.getValue();
      if (value != null) {
        value.onKickedOffline();
      }
    }
  }

  /**
   * Listeners learn of this through onUserTokenExpired.
   */
  protected void onUserSigExpired() {
    for (Map.Entry<Object, IMSDKListener> entry : sdkListenerMap.entrySet()) {
      IMSDKListener value = entry.getValue();
      if (value != null) {
        value.onUserTokenExpired();
      }
    }
  }

  @Override
  public String getUserId() {
    return userId;
  }

  @Override
  public void addSimpleMsgListener(IMSimpleMessageListener listener) {
    // The listener is both key and value, so removal needs the same instance that was added.
    simpleMessageListenerMap.put(listener, listener);
  }

  @Override
  public void removeSimpleMsgListener(IMSimpleMessageListener listener) {
    if (simpleMessageListenerMap == null) {
      return;
    }
    simpleMessageListenerMap.remove(listener);
  }

  @Override
  public void addIMSDKListener(IMSDKListener listener) {
    sdkListenerMap.put(listener, listener);
  }

  @Override
  public void removeIMSDKListener(IMSDKListener listener) {
    if (sdkListenerMap == null) {
      return;
    }
    sdkListenerMap.remove(listener);
  }

  @Override
  public IMMessageFactory<T> getMessageFactory() {
    return imMessageFactory;
  }
}
