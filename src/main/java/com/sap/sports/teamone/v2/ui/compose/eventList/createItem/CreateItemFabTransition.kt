package com.sap.sports.teamone.v2.ui.compose.eventList.createItem
