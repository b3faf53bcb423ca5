package com.seldevia.web.failover;

/**
 * This interface is designed for implementation by classes that need notifications when
 * user session gets recovered by WDK failover
 */


public interface IRecoveryListener {

/**
 *   This method has to be implemented by clasess that want to receive notifications when session gets restored
 *   by WDK failover functionality. When method is called the session has been already been restored.
 */

    void onRecover();

}
