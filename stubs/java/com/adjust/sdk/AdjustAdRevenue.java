// Stand-in for the Adjust SDK's ad revenue (see Adjust).
package com.adjust.sdk;

/**
 * Keeps values unchecked for toString; Adjust's SDK validates the source.
 */
public class AdjustAdRevenue {
    private final String source;
    private Double revenue;
    private String currency;
    private String adRevenueNetwork;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String adRevenueNetwork) {
        this.adRevenueNetwork = adRevenueNetwork;
    }

    @Override
    public String toString() {
        return source + " " + revenue + " " + currency + " network " + adRevenueNetwork;
    }
}
