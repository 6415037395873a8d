/*
 * A class with no fields, so only its type carries meaning as a message.
 */
package cn.gartero.usagetime.model.message

class DrawOverlaysEvent {
}
