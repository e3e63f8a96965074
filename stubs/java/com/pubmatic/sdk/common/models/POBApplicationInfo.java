// Stand-in for PubMatic OpenWrap's app info: the ad network is not here.
package com.pubmatic.sdk.common.models;

import java.net.URL;

/**
 * Keeps the app details set on it and prints them in toString, with unset fields as null; unlike
 * PubMatic's class, only the store URL can be read back here.
 */
public class POBApplicationInfo {
    private URL storeURL;
    private String categories;
    private String domain;
    private Boolean paid;
    private String keywords;

    public void setStoreURL(URL storeURL) {
        this.storeURL = storeURL;
    }

    public URL getStoreURL() {
        return storeURL;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    @Override
    public String toString() {
        return "store " + storeURL + ", categories " + categories + ", domain " + domain + ", paid " + paid + ", keywords " + keywords;
    }
}
