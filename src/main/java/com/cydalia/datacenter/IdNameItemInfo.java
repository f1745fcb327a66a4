package com.cydalia.datacenter;

/**
 * Element of MediaInfo's details list. Nothing fills or reads its items yet.
 */
public class IdNameItemInfo {
}
