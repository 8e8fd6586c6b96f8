/*
 * Groups per-environment endpoints as interface constants, which are implicitly public static
 * final: ingest hostnames, portal base URLs, and two host-and-port pairs. Several environments
 * share the same portal URL, so choosing one by URL alone cannot tell them apart.
 */
package com.elvovan.maab;

public interface AppHelper {
    String US_DNS = "ingest-us.example" ;
    String DE_DNS = "ingest-de.example" ;
    String MORO_DNS = "203.0.113.10" ;
    String STAGING_DNS = "ingest-staging.example" ;
    String STAGING_HPP_DNS = "ingest-hpp-staging.example" ;
    String US_HPP_DNS = "ingest-hpp-us.example" ;
    String DEV_DNS = "ingest-dev.example" ;

    String US_LOCO_DNS = "203.0.113.20";
    int US_LOCO_PORT = 30000;

    String US_ENV = "https://portal-us.example";
    String US_HPP_ENV = "https://portal-us.example";
    String DE_ENV = "https://portal-de.example";
    String MORO_ENV = "https://portal-partner.example";
    String STAGING_ENV = "https://portal-staging.example";
    String STAGING_HPP_ENV = "https://portal-staging.example";
    String DEV_ENV = "https://portal-dev.example";


    String STAGING_LOCO_DNS = "203.0.113.30";
    int STAGING_LOCO_PORT = 30500;
}
