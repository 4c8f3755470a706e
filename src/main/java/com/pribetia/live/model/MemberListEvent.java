/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.pribetia.live.model;

public class MemberListEvent {
}
