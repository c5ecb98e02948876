package com.bratetix.Ultranet;

import com.smaxe.uv.client.NetConnection;

/**
 * The connection to a live room's chat server: an RTMP NetConnection. connect takes the room
 * address followed by nick, token, user number and user id; the object given to client receives
 * the server's invokes by public method name.
 */
public class UltraNetConnection extends NetConnection {
}
