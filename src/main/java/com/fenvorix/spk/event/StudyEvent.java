/*
 * Empty event type with no data; only its class identifies it.
 */
package com.fenvorix.spk.event;

public class StudyEvent {
}
