{"vejr":[{"systid":"2026-12-17 12:00","tempout":"4.3","wdir":"247.6","wspeed":"5.2","wchill":"1.1","rhout":"80","r1hour":"0.2","r24hour":"3.4"}]}
