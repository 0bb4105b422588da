// Stand-in for the Stripe Terminal SDK type of the same name, for builds and tests on this machine
// (no real card reader or Stripe service); only what the code here uses.
package com.stripe.stripeterminal.external.models

enum class PaymentMethodType { CARD_PRESENT, INTERAC_PRESENT, WECHAT_PAY, AFFIRM }
