package com.pingan.httpdns.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP-DNS list: each domain with its IPs and their weights (0..1), as the list server sends it and the
 * cache holds it. score, domain, failCounter, highestScore and the saved-host flag are filled on the client.
 */
public class DataBean {

    /**
     * Starts as an empty list, so a bean whose input lacked the key still returns a usable list
     * rather than null.
     */
    private List<DomainlistBean> domainlist = new ArrayList<>();
    /**
     * The poller only logs this after storing a new list; changes are detected by comparing the
     * raw JSON, not the version.
     */
    private String version;

    public List<DomainlistBean> getDomainlist() {
        return domainlist;
    }

    public void setDomainlist(List<DomainlistBean> domainlist) {
        this.domainlist = domainlist;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "DataBean{version=" + version + ", domainlist=" + domainlist + "}";
    }

    public static class DomainlistBean {

        private String domain;
        /**
         * Starts empty for the same reason as the domain list: a missing key leaves a list the
         * caller can iterate.
         */
        private List<IpsBean> ips = new ArrayList<>();

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public List<IpsBean> getIps() {
            return ips;
        }

        public void setIps(List<IpsBean> ips) {
            this.ips = ips;
        }

        @Override
        public String toString() {
            return domain + "=" + ips;
        }

        public static class IpsBean {

            private String ip;
            private float weight;
            /**
             * An int with no initializer, so a fresh entry scores 0 until client code sets it.
             */
            private int score;
            private String domain;
            /**
             * 0 on a fresh entry, since the server list does not carry it.
             */
            private int failCounter;
            private boolean highestScore;
            // true when ip holds the domain name itself (the system-resolver fallback entry)
            private boolean ipFieldSavedHost;

            public String getIp() {
                return ip;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public float getWeight() {
                return weight;
            }

            public void setWeight(float weight) {
                this.weight = weight;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public String getDomain() {
                return domain;
            }

            public void setDomain(String domain) {
                this.domain = domain;
            }

            public int getFailCounter() {
                return failCounter;
            }

            public void setFailCounter(int failCounter) {
                this.failCounter = failCounter;
            }

            public boolean getHighestScore() {
                return highestScore;
            }

            public void setHighestScore(boolean highestScore) {
                this.highestScore = highestScore;
            }

            public boolean isIPFieldSavedHost() {
                return ipFieldSavedHost;
            }

            public void setIPFieldSavedHost(boolean ipFieldSavedHost) {
                this.ipFieldSavedHost = ipFieldSavedHost;
            }

            @Override
            public String toString() {
                return ip + "(w=" + weight + ",s=" + score + ",f=" + failCounter + ")";
            }
        }
    }
}
