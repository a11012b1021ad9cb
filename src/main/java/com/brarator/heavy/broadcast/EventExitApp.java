package com.brarator.heavy.broadcast;

/**
 *    功能：退出app
 */

public class EventExitApp {
}
