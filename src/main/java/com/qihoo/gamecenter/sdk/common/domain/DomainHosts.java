/*
 * Holds the known IPs of one domain as a single list, split into consecutive slices per carrier.
 * setFromJson appends the arrays under keys "2", "3", "1" and "4" in that order. It records each
 * slice's start and count in spRanges, indexed by Carrier ordinal. getRandomIpForCarrier picks
 * within one slice, getRandomIp picks across the whole list, and containsIp searches every slice.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainHosts {

    private String domain;
    /**
     * Holds every carrier's IPs back to back; an IP listed under two carriers appears twice.
     */
    private ArrayList ips = new ArrayList<>();
    /**
     * Holds one SpRange per Carrier ordinal below SP_COUNT, filled by the constructor.
     */
    private ArrayList spRanges = new ArrayList<>();

    private class SpRange {
        /**
         * The value -1 marks a slice that setFromJson has not set.
         */
        public int count = -1;
        public int start = -1;

        private SpRange() {
        }
    }

    /**
     * SP_COUNT is a count marker, not a carrier. Its ordinal, 4, sets how many ranges exist.
     */
    public enum Carrier {
        CHINA_UNICOM,
        CHINA_TELECOM,
        CHINA_MOBILE,
        OTHER,
        SP_COUNT
    }

    /**
     * Creates four ranges, one for each constant before SP_COUNT, so get(ordinal) is in bounds for
     * each of them.
     */
    public DomainHosts() {
        int i = 0;
        while (i < Carrier.SP_COUNT.ordinal()) {
            this.spRanges.add(new SpRange());
            i++;
        }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getIps() {
        return this.ips;
    }

    /**
     * Picks uniformly over the whole list. Returns null when the list is empty.
     */
    public String getRandomIp(Random r) {
        CommonLog.debug(TAG, "get a random ip for domain ", this.domain);
        if (this.ips.size() > 0) {
            String ip = (String) this.ips.get(Math.abs(r.nextInt()) % this.ips.size());
            CommonLog.debug(TAG, "get ip ", ip, " for domain ", this.domain);
            return ip;
        }
        CommonLog.debug(TAG, "no ip in ", this.domain);
        return null;
    }

    public String getRandomIpForCarrier(Carrier sp, Random r) {
        CommonLog.debug(TAG, "get a random ip for domain ", this.domain, " sp ", Integer.valueOf(sp.ordinal()));
        SpRange range = (SpRange) this.spRanges.get(sp.ordinal());
        // An unset or empty slice gives null, so the caller can fall back to getRandomIp.
        if (range == null || range.start < 0 || range.count <= 0) {
            CommonLog.debug(TAG, "no ip for domain ", this.domain, " and sp ", Integer.valueOf(sp.ordinal()));
            return null;
        } else if (range.start >= this.ips.size() || range.start + range.count - 1 >= this.ips.size()) {
            CommonLog.error(TAG, "sp idx out of range for domain ", this.domain, " sp ", Integer.valueOf(sp.ordinal()), " s ", Integer.valueOf(range.start), " c ", Integer.valueOf(range.count), " list size ", Integer.valueOf(this.ips.size()));
            return null;
        } else {
            // Example: start 3 and count 3 picks index 3, 4 or 5.
            String ip = (String) this.ips.get(range.start + (Math.abs(r.nextInt()) % range.count));
            CommonLog.debug(TAG, "get ip ", ip, " for domain ", this.domain, " and sp ", Integer.valueOf(sp.ordinal()));
            return ip;
        }
    }

    public boolean containsIp(String ip) {
        return this.ips.contains(ip);
    }

    /**
     * Expects an empty list. A missing key, or one whose value is not an array, adds nothing and
     * leaves that slice with count 0. Example: two IPs under "2", one under "3", none under "1"
     * and three under "4" give the (start, count) slices (0,2), (2,1), (3,0) and (3,3).
     */
    public void setFromJson(JSONObject json) {
        try {
            JSONArray unicomIps = json.optJSONArray("2");
            JSONArray telecomIps = json.optJSONArray("3");
            JSONArray mobileIps = json.optJSONArray("1");
            JSONArray otherIps = json.optJSONArray("4");
            SpRange unicomRange = (SpRange) this.spRanges.get(Carrier.CHINA_UNICOM.ordinal());
            SpRange telecomRange = (SpRange) this.spRanges.get(Carrier.CHINA_TELECOM.ordinal());
            SpRange mobileRange = (SpRange) this.spRanges.get(Carrier.CHINA_MOBILE.ordinal());
            SpRange otherRange = (SpRange) this.spRanges.get(Carrier.OTHER.ordinal());
            // all IPs go into one list; each carrier keeps its slice of it
            addIps(unicomIps, this.ips);
            unicomRange.start = 0;
            unicomRange.count = this.ips.size() - unicomRange.start;
            addIps(telecomIps, this.ips);
            telecomRange.start = unicomRange.start + unicomRange.count;
            telecomRange.count = this.ips.size() - telecomRange.start;
            addIps(mobileIps, this.ips);
            mobileRange.start = telecomRange.start + telecomRange.count;
            mobileRange.count = this.ips.size() - mobileRange.start;
            addIps(otherIps, this.ips);
            otherRange.start = mobileRange.start + mobileRange.count;
            otherRange.count = this.ips.size() - otherRange.start;
        } catch (Throwable t) {
            CommonLog.error(TAG, "fromJSON error!", t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

    /**
     * Copies each element as a string. An element that fails to read stops the copy but keeps what
     * was already added.
     */
    private void addIps(JSONArray array, List dest) {
        if (array != null && dest != null) {
            try {
                int len = array.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        dest.add(array.getString(i));
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static final String TAG = "DomainHosts";
}
