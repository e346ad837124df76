package com.pridevio.worldone.calenderModule;

import com.pridevio.worldone.f.SectionGroup;

// A titled group of calendar events.
public class EventGroup extends SectionGroup {
}
