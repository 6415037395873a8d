/*
 * Has no fields or methods, so an instance carries nothing beyond its type.
 */
package cn.gartero.usagetime.model.message;

public class CardEvent {
}
