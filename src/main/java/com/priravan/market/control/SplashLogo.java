package com.priravan.market.control;

public class SplashLogo {
}
