// Stand-in for the Leek service framework's base class: the framework creates each service and calls onCreate.
package com.pingan.leek

abstract class LeekBaseService {
    open fun onCreate() {}
}
