package com.priravan.market.model;

public class CleanPhoneInfoChild {
}
