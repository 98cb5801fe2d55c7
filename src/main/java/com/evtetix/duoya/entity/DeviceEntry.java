package com.evtetix.duoya.entity;

/**
 * Element type of InviteMainActivity's unused device list; it has no members.
 */
public class DeviceEntry {
}
