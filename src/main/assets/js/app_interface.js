// Every file in assets/js is run in each page WebActivity loads, before onAppInterfaceReady().
