// Stand-in for the Criteo SDK's CriteoErrorCode type, written here because that code can't be had.
package com.criteo.publisher;

public enum CriteoErrorCode {
}
