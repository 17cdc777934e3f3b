/*
 * Empty type; its only use here is as the ignored parameter type of the AccessAndNameVisitor
 * constructor, which is passed null.
 */
package com.lanvotro.instrument;

class CallbackClassAdapter$1 {}
