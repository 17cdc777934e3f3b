package com.lanvotro.junit.runner;
