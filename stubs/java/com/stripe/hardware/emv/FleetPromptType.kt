// Stand-in for the Stripe hardware EMV type of the same name, for builds and tests on this machine
// (no real card reader); only what the code here uses.
package com.stripe.hardware.emv

enum class FleetPromptType { DRIVER_ID, VEHICLE_ID, ODOMETER, JOB_NUMBER }
