package com.quanotra.community.entity;

/**
 * A room of a building unit.
 */
public class Room {
    private String roomId;
    private String roomCode;

    public String getRoomId() {
        return roomId;
    }

    public String getRoomCode() {
        return roomCode;
    }
}
