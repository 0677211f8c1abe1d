/*
 * Declares an empty class with no members and no event handlers.
 */
package de.velvator.survivalplus.listeners;

public class NickJoinMessageListener {
}
