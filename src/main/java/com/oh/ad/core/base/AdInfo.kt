package com.oh.ad.core.base

/** A loaded ad, with the vendor config that filled it. */
class AdInfo(val vendorConfig: VendorConfig)
