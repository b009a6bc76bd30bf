/*
 * Declares no members, so implementers only gain this type as a tag.
 */
package com.dorvinex.common.positionsetup;

public interface PositionSetupMarker {

}
