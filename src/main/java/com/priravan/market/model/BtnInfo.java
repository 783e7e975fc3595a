package com.priravan.market.model;

public class BtnInfo {
}
