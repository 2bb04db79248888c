package com.brasalio.bostupgspeed.gcservice;

/**
 * The type of GcApplication.alarm; nothing uses it yet.
 */
public class GcKeepAlive {
}
