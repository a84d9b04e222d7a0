/*
 * Package-private marker for confirmation models; it adds nothing beyond Model.
 */
package ru.gardavex.ble.s6.model;

interface Confirm extends Model {

}
