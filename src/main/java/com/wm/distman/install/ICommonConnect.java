/*
 * Declares no members, so implementing it only adds this type.
 */
package com.wm.distman.install;


public interface ICommonConnect {

}
