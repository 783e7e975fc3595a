package com.priravan.market.control;

public class UninstallWatch {
}
