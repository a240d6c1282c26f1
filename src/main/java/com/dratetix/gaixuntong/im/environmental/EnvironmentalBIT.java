/*
 * Supplies the BIT test environment's settings through IEnvironmental: an RSA public key, the API
 * host and version-update base URLs, and debug info switched on.
 */
package com.dratetix.gaixuntong.im.environmental;

/**
 * BIT测试环境
 */

public class EnvironmentalBIT implements IEnvironmental {

    @Override
    public String getRSAPublicKey() {
        // The key text is split into newline-separated lines and ends with a newline.
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFdcf9rnBI5wKkCpJ8yaRviqbX" +
                "\nH9cNK/n0foh0s8VLuv+JEvjMESKbE5gYj4FGuIGeEtmTpcchHcI7Z8MTibHHI78C" +
                "\nNvy0WsSDyIDMPm+ts/xaeOsiqqAYBYTweGyVrMWKOg6CR0xg4SbtIJ9OGIroclHB" +
                "\njcHZTjsLGm4UHkVsbwIDAQAB" +
                "\n";
    }

    @Override
    public String getHostURL() {
        return "http://gi2.shop-test.example/";
    }

    @Override
    public String getVersionUpdateURL() {
        return "http://token.shop-test.example/";
    }

    @Override
    public boolean isShowDebugInfo() {
        return true;
    }
}
