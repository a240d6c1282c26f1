/*
 * Contract each environment class implements: an RSA public key, two base URLs and a debug switch.
 */
package com.dratetix.gaixuntong.im.environmental;

/**
 * 环境配置
 */

public interface IEnvironmental {

    /**
     * RSA公钥
     */
    String getRSAPublicKey();

    String getHostURL();

    String getVersionUpdateURL();

    boolean isShowDebugInfo();
}
