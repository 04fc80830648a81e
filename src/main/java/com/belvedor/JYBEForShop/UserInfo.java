package com.belvedor.JYBEForShop;

import com.belvedor.common.HjActivity;

// SKELETON: to be written
public class UserInfo extends HjActivity {
}
