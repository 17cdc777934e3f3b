package com.lanvotro.instrument;
