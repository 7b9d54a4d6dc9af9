/*
 * Produces a scripted, repeating demo drive from the wall clock, one TelemetryFrame per nextFrame
 * call, with no game connection involved. Each call measures the time since the previous call,
 * eases the stored speed toward a phase-dependent target and adds to the distance. From these it
 * builds an OutGaugeData with gear, rpm, pedals, temperatures and light flags, and a MotionData
 * with position, velocity, acceleration and attitude. The motion record passes through the one
 * MotionDerivedEstimator owned by this instance, so derived output depends on earlier frames; both
 * records share the timestamp and the DEMO tag.
 */
package com.braretra.drivelab;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import java.util.List;

final class DemoTelemetryEngine {
    private final MotionDerivedEstimator motionEstimator = new MotionDerivedEstimator();
    private final long startMs = System.currentTimeMillis();
    private long lastMs = this.startMs;
    private double speed;
    private double distance;

    public final TelemetryFrame nextFrame() {
        long now = System.currentTimeMillis();
        long elapsedMs = now - this.lastMs;
        // The step is at least 1 ms and dt is capped at 0.1 s. Two calls in the same millisecond
        // still give a dt of 0.001, and a 500 ms pause adds distance as if only 0.1 s had passed.
        long stepMs = elapsedMs < 1L ? 1L : elapsedMs;
        double dt = stepMs / 1000.0;
        dt = dt > 0.1 ? 0.1 : dt;
        this.lastMs = now;
        double runSeconds = (now - this.startMs) / 1000.0;
        // Scripted 42-second loop: idle, launch, cruise, drift, braking, crash with rollover, standstill, pull-away.
        double phase = runSeconds % 42.0;
        // At phase 6.75 the launch ramp gives 62 * 4.75 / 9.5 = 31. The last segment ramps from 0
        // at 37 s to 18 at the 42 s wrap.
        double targetSpeed = phase < 2.0 ? 0.0 : (phase < 11.5 ? 62.0 * (phase - 2.0) / 9.5 : (phase < 15.0 ? 62.0 + Math.sin((phase - 11.5) * 1.2) * 2.0 : (phase < 23.0 ? 29.0 + Math.sin((phase - 15.0) * 0.9) * 7.0 : (phase < 29.0 ? 29.0 - 10.0 * (phase - 23.0) / 6.0 : (phase < 31.5 ? 19.0 + 15.0 * (phase - 29.0) / 2.5 : (phase < 32.0 ? 34.0 : (phase < 34.0 ? 2.0 : (phase < 37.0 ? 0.0 : 18.0 * (phase - 37.0) / 5.0))))))));
        targetSpeed = targetSpeed < 0.0 ? 0.0 : targetSpeed;
        // Speed closes 18% of the gap on each call whatever dt is. From 0 toward 31 it becomes
        // 5.58 after one frame, so the easing rate depends on how often nextFrame is called.
        this.speed += (targetSpeed - this.speed) * 0.18;
        this.distance += this.speed * dt;
        boolean drifting = 15.0 <= phase && phase <= 23.0;
        double yaw = drifting ? Math.sin((phase - 15.0) * 1.4) * 0.48 : Math.sin(phase) * 0.02;
        double heading = drifting ? yaw - Math.sin((phase - 15.0) * 1.4) * 0.38 : yaw;
        boolean impact = 31.5 <= phase && phase <= 31.75;
        double roll = phase < 31.75 ? Math.sin(phase) * 0.03 : (phase < 34.0 ? 2.2 * ((phase - 31.75) / 2.25 * Math.PI) : Math.sin(phase) * 0.04);
        double pitch = 31.5 <= phase && phase <= 34.0 ? Math.sin((phase - 31.5) * 2.5) * 0.45 : Math.sin(phase * 0.5) * 0.04;
        // Uses the gap that remains after easing, with dt floored at 0.02 s to keep values bounded
        // on rapid calls. During the impact window the next line replaces it with -115.
        double acceleration = (targetSpeed - this.speed) / (dt < 0.02 ? 0.02 : dt);
        double longitudinalAccel = impact ? -115.0 : RangesKt.coerceIn(acceleration, -18.0, 14.0);
        double currentSpeed = this.speed;
        int gear = currentSpeed < 0.5 ? 1 : (currentSpeed < 10.0 ? 2 : (currentSpeed < 19.0 ? 3 : (currentSpeed < 29.0 ? 4 : (currentSpeed < 39.0 ? 5 : 6))));
        // Gear 1 is pinned at 850. At speed 25 the gear is 4, so rpm = 1300 + 25*130 - 2*620 =
        // 3310, kept within 900 to 7200.
        double rpm = gear == 1 ? 850.0 : RangesKt.coerceIn(1300.0 + currentSpeed * 130.0 - (gear - 2) * 620.0, 900.0, 7200.0);
        // Clutch is pressed briefly near the shift speeds while accelerating.
        boolean shifting = false;
        if (targetSpeed > this.speed) {
            List<Double> shiftSpeeds = CollectionsKt.listOf(new Double[]{9.8, 18.8, 28.8, 38.8});
            for (double shiftSpeed : shiftSpeeds) {
                if (Math.abs(this.speed - shiftSpeed) < 0.75) {
                    shifting = true;
                    break;
                }
            }
        }
        double throttle = phase < 2.0 ? 0.0 : (impact ? 0.0 : (32.0 <= phase && phase <= 37.0 ? 0.0 : RangesKt.coerceIn(0.55 + Math.sin(phase * 0.7) * 0.35, 0.1, 1.0)));
        double brake = impact ? 1.0 : (23.0 <= phase && phase <= 29.0 ? 0.35 : 0.0);
        double engineTemp = 88.0 + Math.abs(Math.sin(phase * 0.12)) * 25.0;
        double oilTemp = 96.0 + Math.abs(Math.sin(phase * 0.1)) * 28.0;
        // Sets bit 1 above 6400 rpm, 4 when nearly stopped, 0x10 while drifting, and 0x400 when
        // brake exceeds 0.25, which happens in the impact and braking windows.
        long showLights = rpm > 6400.0 ? 1L : 0L;
        if (this.speed < 0.5) {
            showLights |= 4L;
        }
        if (drifting) {
            showLights |= 0x10L;
        }
        showLights = brake > 0.25 ? showLights | 0x400L : showLights;
        double rawBoost = 1.35 * throttle - 0.2;
        double boost = rawBoost < 0.0 ? 0.0 : rawBoost;
        // Falls by 1.0 per hour of run time from 0.82, reaching the 0 floor after about 2952 s.
        double fuel = RangesKt.coerceIn(0.82 - runSeconds / 3600.0, 0.0, 1.0);
        double clutch = shifting ? 0.72 : 0.0;
        OutGaugeData outGaugeData = new OutGaugeData(0L, "beam", 0, gear, this.speed, rpm, boost, engineTemp, fuel, oilTemp, 1815L, showLights, throttle, brake, clutch, "", "", null, now, "DEMO");
        double lateral = Math.sin(this.distance / 55.0) * 20.0;
        double altitude = 2.0 + Math.sin(this.distance / 80.0);
        double velocityX = Math.cos(heading) * this.speed;
        double velocityY = Math.sin(heading) * this.speed;
        double accelX = Math.cos(heading) * longitudinalAccel;
        double accelY = Math.sin(heading) * longitudinalAccel + (drifting ? Math.sin(phase * 1.4) * 12.0 : 0.0);
        double accelZ = impact ? 24.0 : 0.3 * Math.sin(phase);
        double rollSin = Math.sin(roll);
        double pitchSin = Math.sin(pitch);
        double upright = Math.cos(roll) * Math.cos(pitch);
        double rollRate = 31.5 <= phase && phase <= 34.0 ? 5.5 : 0.05;
        double yawRate = drifting ? Math.sin(phase) * 0.7 : 0.02;
        MotionData motionData = new MotionData(this.distance, lateral, altitude, velocityX, velocityY, 0.0, accelX, accelY, accelZ, rollSin, pitchSin, upright, roll, pitch, yaw, rollRate, 0.05, yawRate, 0.0, 0.0, 0.0, now, "DEMO");
        MotionDerivedData derivedData = this.motionEstimator.update(motionData);
        return new TelemetryFrame(outGaugeData, motionData, derivedData, true, 0L);
    }
}
