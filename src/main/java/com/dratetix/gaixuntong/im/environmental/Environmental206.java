/*
 * Supplies one environment's settings through IEnvironmental: an RSA public key, the API host and
 * version-update base URLs, and debug info switched on.
 */
package com.dratetix.gaixuntong.im.environmental;

public class Environmental206 implements IEnvironmental {

    @Override
    public String getRSAPublicKey() {
        // The key text is split into newline-separated lines and ends with a newline.
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoQLpiN5LsDl/LKXhUb+TypepS" +
                "\nEGqBI3VHxi2aulXXN8m3Pe7t8/dpMykS9+HRhOlRlr4ZCEUa/RXtXCMnAd4OP4k4" +
                "\ns/v3Qyeb1sQh8OxTVY4R+aT+5ToYvJdq9m1pvWofWLhKL0XO3C5cHtxpkd+sdyDA" +
                "\ncvlfhQE/Jjwh0NyfBwIDAQAB" +
                "\n";
    }

    @Override
    public String getHostURL() {
        return "http://gi2.dev-api.example/";
    }

    @Override
    public String getVersionUpdateURL() {
        return "http://token.dev-api.example/";
    }

    @Override
    public boolean isShowDebugInfo() {
        return true;
    }
}
