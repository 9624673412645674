// Stand-in for the host IDE.
package com.intellij.openapi.module

interface Module
